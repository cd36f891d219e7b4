/*
 * Runs the launch screen: it draws a stored background and logo, registers the user for the stored
 * phone and saves the screen width, then after 200 ms turns off the app-level ad flag and starts
 * goNext. goNext sends the page-URL request without waiting for it, then picks a path from the
 * stored "csj_switch" value. If the value is 1 it asks the server, and the reply leads either to
 * the splash ad or to navigateNext. Otherwise navigateNext runs after 1200 ms. navigateNext opens
 * either the first-time info screen or the main screen, then finishes this activity.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.util.DisplayMetrics
import android.widget.ImageView
import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.CsjSwitchBean
import cn.calnolor.memory.bean.H5AllBean
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.manager.UserTool
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.self_view.RoundImageView
import cn.calnolor.memory.tool.ChannelName
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.csj.AdFullScreenTool
import cn.calnolor.memory.tool.csj.SplashTool
import cn.calnolor.memory.tool.loadMainBgImage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.ResultObserver

class StartActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_start

    override fun initViews() {
        super.initViews()
        // The default is the resource id of start_top_b3 turned into text, so loadMainBgImage gets
        // either the stored value or that id string.
        val height4 = SPUtils.getData("start_top_b", R.mipmap.start_top_b3.toString(), "key")
        findViewById<ImageView>(R.id.iv_start).loadMainBgImage(height4)
        applyLogo()
        val ph = SPUtils.getData("phone", "")
        UserTool.addNewUser(ph)
        saveScreenWidth()
        // The no-argument Handler uses the looper of the thread it is created on, which is the
        // main thread here. adEnabled is cleared before goNext runs.
        Handler().postDelayed({
            MyApp.instanceDelegate.adEnabled = false
            goNext()
        }, 200)
    }

    private fun saveScreenWidth() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        // Width in pixels of the default display at launch, stored under "screen_width" in the
        // "key" store.
        SPUtils.putData("screen_width", screenWidth, "key")
    }

    @SuppressLint("CheckResult")
    private fun goNext() {
        getH5AppUrl()
        // The default is 1, so the server is asked on the first launch and on every launch while
        // the last stored switch is 1.
        if (SPUtils.getData(
                "csj_switch",
                1,
                "key"
            ) == 1
        ) {
            // Every outcome leads on: code 200 with is_ad 1 goes to the splash ad, any other reply
            // calls navigateNext, and a request error is logged and also calls navigateNext.
            RetrofitUtil.retrofitService.getCsjSwitch(
                packageName,
                MyApp.instanceDelegate.getVersionCode(this),
                ChannelName.getChannel(this)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultObserver<CsjSwitchBean>({
                // Only code 200 overwrites the stored switch, and that value decides on the next
                // launch whether the server is asked at all. Any other code moves on like ads off.
                if (it.code == 200) {
                    val isAd = it.is_ad
                    SPUtils.putData("csj_switch", isAd, "key")
                    // In this branch the splash ad moves on, not navigateNext.
                    if (isAd == 1) {
                        SplashTool.loadSplashAd(
                            this@StartActivity,
                            findViewById(R.id.splash_half_size_layout),
                            findViewById(R.id.splash_container_half_size),
                            findViewById(R.id.splash_container),
                            findViewById(R.id.rl_start)
                        )
                        //  显示全屏广告
                        AdFullScreenTool.setFullScreen()
                    } else {
                        navigateNext()
                    }
                } else {
                    navigateNext()
                }
            }, {
                SPUtils.logE(it)
                navigateNext()
            }))
        } else {
            // With the switch off no request is made, and the launch screen simply stays up for
            // 1200 ms.
            Handler().postDelayed({
                navigateNext()
            }, 1200)
        }
    }

    /**
     * Stores the page URLs from the server in the "key" store; a failed request keeps the stored ones.
     */
    @SuppressLint("CheckResult")
    private fun getH5AppUrl() {
        // Navigation does not wait for this request, so the next screen can open before the URLs
        // are stored.
        RetrofitUtil.retrofitService.getH5AppUrl(packageName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver<H5AllBean>({
                if (it.code == 200) {
                    // Each of the four values is written on its own key in the "key" store,
                    // replacing the earlier one.
                    SPUtils.putData("main_flzx", it.data.main_flzx, "key")
                    SPUtils.putData("main_hsdk", it.data.main_hsdk, "key")
                    SPUtils.putData("user_agreement", it.data.user_agreement, "key")
                    SPUtils.putData("privacy_agreement", it.data.privacy_agreement, "key")
                }
            }, {
                SPUtils.logE(it)
            }))
    }

    private fun navigateNext() {
        val ph = SPUtils.getData("phone", "")
        // A missing record or a startTime of 0 means the user has not been set up yet, so the
        // info-entry screen opens instead of MainActivity.
        val userInfo = UserModelManager().query(ph)
        if (userInfo == null || userInfo.startTime == 0L) {
//            当第一次用户进入时，进入信息录入主页
            startActivity(Intent(activity, UserInfoActivity::class.java))
        } else {
            startActivity(Intent(activity, MainActivity::class.java))
        }
        // finish removes the launch screen, so pressing back on the next screen does not return
        // here.
        finish()
    }


    private fun applyLogo() {
        // A stored value that matches no branch changes nothing, and the logo keeps the image set
        // by the layout. The default value selects icon_myapp_round3.
        when (SPUtils.getData("logo", "cn.calnolor.memory.d", "key")) {
            "cn.calnolor.memory.d" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo).setImageResource(R.mipmap.icon_myapp_round3)
            }

            "cn.calnolor.memory.c1" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo).setImageResource(R.mipmap.icon_myapp_c1)
            }

            "cn.calnolor.memory.c2" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo).setImageResource(R.mipmap.icon_myapp_c2)
            }

            "cn.calnolor.memory.c3" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo).setImageResource(R.mipmap.icon_myapp_c3)
            }

            "cn.calnolor.memory.c4" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo).setImageResource(R.mipmap.icon_myapp_c4)
            }

            "cn.calnolor.memory.c5" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo).setImageResource(R.mipmap.icon_myapp_c5)
            }

            "cn.calnolor.memory.c6" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo).setImageResource(R.mipmap.icon_myapp_c6)
            }

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 2 runs the launch flow again after the permission answer, whatever was
        // granted.
        if (requestCode == 2) {
            goNext()
        }
    }
}
