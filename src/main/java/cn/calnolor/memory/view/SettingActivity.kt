/*
 * Settings screen that, when the stored ad switch is on and the user is not a VIP member, shows a
 * half-screen ad, a banner and a feed, and wires taps to agreement pages, logout and cancellation.
 * Logout is a staged flow kept in exitStage, where each finished ad moves the stage forward until
 * stored data is cleared and MainActivity reopens for login. The product list that picks the
 * logout path is fetched asynchronously in initData and may still be empty when logout runs.
 */
package cn.calnolor.memory.view

import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.ProductBean
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.self_view.FeedFrameLayout
import cn.calnolor.memory.tool.ActiivtyStack
import cn.calnolor.memory.tool.ChannelName
import cn.calnolor.memory.tool.ProductTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.BannerTool2
import cn.calnolor.memory.tool.csj.FeedTool2
import cn.calnolor.memory.tool.csj.RewardTool
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {
    // step of the logout flow, passed on to ProductTool.displayExit
    private var exitStage = 0
    /**
     * Never reset, so after the first warning toast every later tap on the no-ad path logs out at
     * once.
     */
    private var backPressCount = 0
    /**
     * Replaced only by a successful loadProducts response; while empty, a staged logout needs just
     * one reward ad.
     */
    var products: List<ProductBean.DataBean> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * The switch defaults to 1 and vip_member to 0, so ads show unless stored values say
     * otherwise.
     */
    override fun initData() {
        super.initData()
        //判断插屏开关  csj_switch
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            //激励
            RewardTool.setReward()
            //VIP不会员,开启banner等广告
            if (SPUtils.getData("vip_member", 0) == 0) {
                AdHalfScreenTool.startHalfScreen(this)
                //设置banner
                BannerTool2.setBanner(findViewById<FrameLayout>(R.id.fl_setting_1), this, 30, 0)
                //设置信息流
                FeedTool2.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_setting_1), this, 30, 0)
            }
        }

        // Restarts the logout flow at its first ad step each time initData runs.
        exitStage = 0
        loadProducts()

        // Both agreement links open WebActivity with a stored URL, an empty string by default, and
        // the hide flag set.
        findViewById<TextView>(R.id.tv_setting_1).clickWithTrigger {
            startActivity<WebActivity>(
                WebActivity.urlKey to SPUtils.getData("privacy_agreement", "", "key"),
                WebActivity.hideKey to true
            )
        }
        findViewById<TextView>(R.id.tv_setting_2).clickWithTrigger {
            startActivity<WebActivity>(
                WebActivity.urlKey to SPUtils.getData("user_agreement", "", "key"),
                WebActivity.hideKey to true
            )
        }

        findViewById<TextView>(R.id.tv_setting_4).clickWithTrigger {
            exitUser()
        }

        findViewById<TextView>(R.id.tv_setting_5).clickWithTrigger {
            openCancellation()
        }

    }

    /**
     * Each call handles one stage and returns; ad callbacks call it again with a higher exitStage.
     */
    private fun exitUser() {
        if (exitStage == 0) {
            if (SPUtils.getData("csj_switch", 1, "key") == 1 && SPUtils.getData(
                    "vip_member",
                    0
                ) == 0
            ) {
                AdHalfScreenTool.startHalfScreen(activity)
                AdHalfScreenTool.setOnListener(object : AdHalfScreenTool.OnListener {
                    override fun onClick(which: Int) {
                        // Only codes 4 and 5 advance, jumping straight to stage 2; the stage check
                        // keeps a repeated callback from re-entering twice.
                        if (which == 5 || which == 4) {
                            if (exitStage == 0) {
                                exitStage = 2
                                exitUser()
                            }
                        }
                        Log.e("123456", "exitUser: ---1--$exitStage")

                        // Runs for every callback code, whether or not the stage advanced.
                        SPUtils.putData("callback_status", 0)
                    }
                })
            } else {
                if (backPressCount == 0) {
                    backPressCount++
                    SPUtils.toastShort("再次点击退出登录")
                } else {
                    // Logout clears all stored preferences, closes the tracked activities and
                    // opens MainActivity flagged for login.
                    SPUtils.clearData()
                    ActiivtyStack.getScreenManager().clearAllActivity()
                    startActivity<MainActivity>(MainActivity.loginExtraKey to true)
                }
            }
            return
        }

        if (products.isEmpty()) {
            RewardTool.startReward(activity)
            RewardTool.setOnListener(object : RewardTool.OnListener {
                override fun onClick(which: Int) {
                    if (which == 5 || which == 4) {
                        SPUtils.clearData()
                        ActiivtyStack.getScreenManager().clearAllActivity()
                        startActivity<MainActivity>(MainActivity.loginExtraKey to true)
                    }
                    Log.e("123456", "exitUser: ---2--$exitStage")

                    SPUtils.putData("callback_status", 0)
                }
            })
            return
        }

        // Stages 2 and 3 each show the ProductTool exit display, whose callback starts a reward ad
        // that bumps the stage on code 4 or 5; for example, 2 becomes 3, then 4, and at 4 (or with
        // the switch off) the else branch logs out.
        if (SPUtils.getData("csj_switch", 1, "key") == 1 && exitStage < 4) {
            val tool = ProductTool { _ ->
                RewardTool.startReward(activity)
                RewardTool.setOnListener(object : RewardTool.OnListener {
                    override fun onClick(which: Int) {
                        if (which == 5 || which == 4) {
                            exitStage++
                            exitUser()
                        }
                        Log.e("123456", "exitUser: ---2--$exitStage")

                        SPUtils.putData("callback_status", 0)
                    }
                })
            }
            Log.e("123456", "exitUser: ---3--$exitStage")

            tool.displayExit(exitStage, this)


        } else {
            SPUtils.clearData()
            ActiivtyStack.getScreenManager().clearAllActivity()
            startActivity<MainActivity>(MainActivity.loginExtraKey to true)
        }
    }

    private fun openCancellation() {
        // Finishing here means going back from cancellation skips this screen.
        startActivity<CancellationActivity>()
        finish()
    }

    private fun loadProducts() {
        val channel = ChannelName.getChannel(MyApp.instanceDelegate)
        RetrofitUtil.retrofitService
            .listProducts(10, 1, 10, channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any other msg, or an error swallowed by EmptyErrorConsumer, leaves products
                // unchanged.
                if (it.msg == "ok") {
                    products = it.data
                }
            }, EmptyErrorConsumer)

    }
}
