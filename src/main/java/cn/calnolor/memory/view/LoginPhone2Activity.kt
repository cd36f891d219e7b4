/*
 * Second step of phone login: it shows the number passed in by intent extras, starts a 60-second
 * resend countdown shortly after opening, and submits the code once four characters are typed. The
 * extras fill phone, message and token, and sendCode can replace token and message with a fresh
 * server reply and restart the countdown. checkCode sends token, code and phone to loginByShanYan.
 * On a 200 reply it stores the token and phone, rebuilds the Retrofit service, sets the login
 * state and opens UserInfoActivity or MainActivity based on the stored user's startTime. The timer
 * is kept in a field so onDestroy can cancel it.
 */
package cn.calnolor.memory.view

import android.os.CountDownTimer
import android.os.Handler
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.manager.UserTool
import cn.calnolor.memory.net.Constant
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.tool.ChannelName
import cn.calnolor.memory.tool.PhoneCodeView
import cn.calnolor.memory.tool.PopWindowUtils
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ApiService
import unnamed.ResultObserver

class LoginPhone2Activity : BaseActivity() {

    private var phone = ""
    private var code = ""
    /**
     * Text shown in the popup whenever a countdown starts. It is set from the extra or the latest
     * sendCode reply, and cleared on successful login.
     */
    private var message = ""
    /**
     * Server-issued value from the extra or the latest sendCode reply, sent as the first argument
     * of loginByShanYan.
     */
    private var token = ""
    private var countDownTimer: CountDownTimer? = null
    override fun initViews() {
        super.initViews()
        phone = intent.getStringExtra(phoneExtra).toString()
        message = intent.getStringExtra(smsExtra).toString()
        token = intent.getStringExtra(keyExtra).toString()

        val tv_ph = findViewById<TextView>(R.id.tv_ph)
        tv_ph.text = "验证码将发送至你的手机 $phone"
        val pcv_code: PhoneCodeView = findViewById(R.id.pcv_code)
        pcv_code.setOnInputListener(object : PhoneCodeView.OnInputListener {
            override fun onInput(str: String) {
                code = str
                // Only a full four-character entry triggers a check. With three digits typed, code
                // has length 3 and nothing is sent.
                if (code.isNotEmpty() && code.length == 4)
                    checkCode()
            }
        })
        // After 800 ms, ads are switched off and the first countdown starts, which also shows the
        // message popup anchored to tv_send.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                MyApp.instanceDelegate.adEnabled = false
                startCountdown()
            }

        }, 800)

        findViewById<TextView>(R.id.tv_send).clickWithTrigger {
            sendCode()
        }
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, so the
     * view and navigation calls in the callbacks run on the UI thread.
     */
    private fun checkCode() {
        val channel = ChannelName.getChannel(MyApp.instanceDelegate)
        val observable = RetrofitUtil.retrofitService
            .loginByShanYan(token, code, phone, "cn.calnolor.memory", channel, 30)
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver({ bean ->
                if (bean.code == 200) {
                    message = ""
                    UserModelManager().query(phone)
                    UserTool.addNewUser(phone)
                    val msg = bean.msg
                    SPUtils.toastShort(msg)
                    SPUtils.putData("token", bean.token)
                    SPUtils.putData("phone", phone)
                    SPUtils.putData("phone", phone, "key")
                    // The service is rebuilt after the token is stored, so later calls go through
                    // a new instance made from base_url.
                    RetrofitUtil.retrofitService =
                        RetrofitUtil.getService(Constant.base_url, ApiService::class.java)
                    MyApp.instanceDelegate.loginState = 1
                    val model = UserModelManager().query(phone)
                    // A startTime of 0 sends the user to UserInfoActivity. Any other value goes to
                    // MainActivity.
                    if (model.startTime == 0L) {
                        AnkoInternals.internalStartActivity(this, UserInfoActivity::class.java, emptyArray<Pair<String, Any?>>())
                    } else {
                        AnkoInternals.internalStartActivity(this, MainActivity::class.java, emptyArray<Pair<String, Any?>>())
                    }
                    // The screen closes after navigation, so back does not return to code entry.
                    finish()
                } else {
                    // A non-200 reply and a network error show the same toast. The input is left
                    // as typed.
                    SPUtils.toastShortCenter("验证码错误，请重新输入")
                }
            }, { e ->
                SPUtils.logE(e)
                SPUtils.toastShortCenter("验证码错误，请重新输入")
            }))
    }

    private fun sendCode() {
        // The number must have exactly 11 characters and begin with "1". Ten digits, or a leading
        // "2", stops here with a toast.
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            SPUtils.toastLong("请输入正确的手机号")
            return
        }
        RetrofitUtil.retrofitService.sendPhoneCode(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver({ bean ->
                if (bean.code == 200) {
                    // The fresh token replaces the one from the extras, so the next checkCode uses
                    // the newest value.
                    token = bean.data
                    message = bean.msg
                    startCountdown()
                } else {
                    SPUtils.toastShort("获取失败")
                }
            }, { e ->
                SPUtils.logE(e)
            }))
    }

    private fun showPopup(message: String) {
        PopWindowUtils().showPopwindow(this, findViewById(R.id.tv_send), message)
    }

    /**
     * Runs for 60000 ms in 1000 ms ticks, keeping tv_send disabled until onFinish.
     */
    fun startCountdown() {
        showPopup(message)
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder. 45300 ms left shows as 45.
                val second = millisUntilFinished / 1000
                findViewById<TextView>(R.id.tv_send).apply {
                    isEnabled = false
                    text = "$second 秒后重新获取验证码"
                }
                // While nothing is stored under "phone", the popup is shown again on ticks whose
                // second count is a multiple of 10, such as 50, 40 and 30.
                if (SPUtils.getData("phone", "").isNullOrEmpty() && second.toInt() % 10 == 0) {
                    showPopup(message)
                }
            }

            // Re-enables tv_send so a tap can call sendCode for a new code.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_send).apply {
                    isEnabled = true
                    text = "重新获取验证码"
                }
            }
        }.start()
    }

    override fun onDestroy() {
        // The countdown ends with the screen, so no tick touches its views or shows a popup.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.activity_login_phone2

    /**
     * LoginPhoneActivity uses these keys to fill the extras that initViews reads.
     */
    companion object {

        var keyExtra = "key"
        var phoneExtra = "phone"
        var smsExtra = "sms"
    }
}
