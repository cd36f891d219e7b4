/*
 * First step of phone login: it collects a phone number, requires the agreement checkbox, and asks
 * the server to send a verification code. The agreement and privacy links in tv_check open
 * WebActivity with URLs read from stored preferences. The text field keeps phone current, and
 * tapping tv_code runs the checks and the request. On a 200 reply, the returned data and message
 * go with the phone to LoginPhone2Activity, and this screen closes.
 */
package cn.calnolor.memory.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.setChangeListener
import cn.calnolor.memory.tool.setSpannableString
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ResultObserver

/*
登录页
* */
class LoginPhoneActivity : BaseActivity() {

    private var phone = ""
    private var code = ""

    override fun initViews() {
        super.initViews()
        val tvCheck = findViewById<TextView>(R.id.tv_check)
        // The URL is read from storage when the link is tapped, not when the screen opens.
        tvCheck.setSpannableString("《用户协议》", textColor = "#908BE8") {
            AnkoInternals.internalStartActivity(
                this,
                WebActivity::class.java,
                arrayOf(
                    WebActivity.urlKey to SPUtils.getData("user_agreement", "", "key"),
                    WebActivity.hideKey to true
                )
            )
        }
        tvCheck.setSpannableString("和", textColor = "#6E6E6E")
        tvCheck.setSpannableString("《隐私政策》", textColor = "#908BE8") {
            AnkoInternals.internalStartActivity(
                this,
                WebActivity::class.java,
                arrayOf(
                    WebActivity.urlKey to SPUtils.getData("privacy_agreement", "", "key"),
                    WebActivity.hideKey to true
                )
            )
        }
        tvCheck.setSpannableString("，并授权暖心恋爱纪念日使用该账号信息进行统一管理。", textColor = "#6E6E6E")
        findViewById<ImageView>(R.id.iv_check).clickWithTrigger {
            val ivCheck = findViewById<ImageView>(R.id.iv_check)
            // Selecting the box hides the tip. Unselecting does not show it again; only a blocked
            // sendCode does.
            ivCheck.isSelected = !ivCheck.isSelected
            if (ivCheck.isSelected) {
                findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            }
        }
        val phoneInput = findViewById<EditText>(R.id.ed_phone)
        // phone is updated on every edit, so sendCode always checks the current text.
        phoneInput.setChangeListener { text ->
            phone = text
        }

        findViewById<TextView>(R.id.tv_code).clickWithTrigger {
            sendCode()
        }
    }

    private fun sendCode() {
        // The number check runs before the checkbox check. An invalid number shows the toast even
        // if the box is unchecked.
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            SPUtils.toastLong("请输入正确的手机号")
            return
        }
        val ivCheck = findViewById<ImageView>(R.id.iv_check)
        if (!ivCheck.isSelected) {
            findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
            return
        }
        RetrofitUtil.retrofitService.sendPhoneCode(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver({ bean ->
                if (bean.code == 200) {
                    // bean.data is kept in code and passed on as keyExtra. The next screen uses it
                    // as its token.
                    code = bean.data
                    navigateToVerify(bean.msg)
                } else {
                    SPUtils.toastShort("获取失败")
                }
            }, { e ->
                SPUtils.logE(e)
            }))
    }

    /**
     * The phone is sent along so the next screen can show it, validate it and resend to it.
     */
    fun navigateToVerify(msg: String) {
        AnkoInternals.internalStartActivity(
            this,
            LoginPhone2Activity::class.java,
            arrayOf(
                LoginPhone2Activity.keyExtra to code,
                LoginPhone2Activity.phoneExtra to phone,
                LoginPhone2Activity.smsExtra to msg
            )
        )
        // Closing here means back from the verify screen skips this one.
        finish()
    }

    override fun getLayoutId() = R.layout.activity_login_phone
}
