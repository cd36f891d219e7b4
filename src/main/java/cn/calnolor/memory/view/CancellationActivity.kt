/*
 * Gates account cancellation behind a 10-second countdown and a multi-step confirmation, then
 * clears stored data and returns to MainActivity. initData starts the countdown at once, or only
 * when the half-screen ad listener reports type 4 or 5, and fetches the product list into dataList
 * in the background. exitUser is re-entered from ad callbacks, and clickState records how far the
 * flow has got. With ads on and no VIP, it goes from 0 to 4 and then rises once per completed
 * reward round until 7, unless no products were loaded. Otherwise pressCount makes two taps
 * enough.
 */
package cn.calnolor.memory.view

import android.os.CountDownTimer
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView

import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.ProductBean
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.tool.ActiivtyStack
import cn.calnolor.memory.tool.ChannelName
import cn.calnolor.memory.tool.ProductTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.BannerTool2
import cn.calnolor.memory.tool.csj.RewardTool

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

class CancellationActivity : BaseActivity() {
    /**
     * Stays 0 until the first qualifying half-screen callback sets it to 4. Each completed reward
     * round then adds 1, and once it reaches 7 the next exitUser logs out.
     */
    private var clickState = 0 //点击次数
    /**
     * Used only on the no-ad path: the first tap raises it to 1 and shows a toast, and the second
     * tap logs out.
     */
    private var pressCount = 0 //按下次数
    private var countDownTimer: CountDownTimer? = null



    override fun getLayoutId(): Int {
        return R.layout.activity_cancellation
    }

    override fun initData() {
        super.initData()

        // With "csj_switch" on and no VIP, the countdown waits for the half-screen ad callback.
        // Otherwise no half-screen ad is requested and it starts at once.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            if (SPUtils.getData("vip_member",0)==0){
                BannerTool2.setBanner(findViewById<FrameLayout>(R.id.express_container33), this, 46, 0)
                AdHalfScreenTool.startHalfScreen(this)
                AdHalfScreenTool.setOnListener(object :AdHalfScreenTool.OnListener{
                    override fun onClick(type: Int) {
            // Any other callback type leaves the countdown unstarted, so tv_sub stays disabled.
            if (type==4||type==5){startCountdown()}
                        SPUtils.putData("callback_status",0)
                    }
                })
            } else {startCountdown()}
            // Runs on both the VIP and the non-VIP branch whenever the switch is on.
            RewardTool.setReward()
        }
        else{startCountdown()}
        findViewById<TextView>(R.id.tv_sub).apply {
            // A disabled view receives no clicks, so exitUser cannot run until the countdown's
            // onFinish enables it.
            isEnabled = false
            clickWithTrigger {
                exitUser()
            }
        }
        // Runs alongside the countdown. If the reply has not arrived, or failed, by the time
        // exitUser reaches stage 4, dataList is still empty and the single reward-ad path is
        // taken.
        loadProducts()
    }


    /*
* 注销
* */
    private fun exitUser() {

        if (clickState == 0) {
            if (SPUtils.getData("csj_switch", 1, "key") == 1 && SPUtils.getData("vip_member",0)==0) {
                AdHalfScreenTool.startHalfScreen(activity)
                AdHalfScreenTool.setOnListener(object :AdHalfScreenTool.OnListener{
                    override fun onClick(type: Int) {
                        if (type==4||type==5){
                            // Guards against a repeated callback after clickState has already
                            // moved past 0, which would otherwise reset it to 4.
                            if(clickState==0){
                                clickState = 4
                                exitUser()
                            }
                        }
                        SPUtils.putData("callback_status",0)
                    }
                })
            } else {
                if (pressCount == 0) {
                    pressCount++
                    SPUtils.toastShort("再次点击注销用户")
                } else {
                    logoutToMain()

                }
            }
        } else {
            // Here one completed reward ad is enough to log out, and the ProductTool rounds are
            // skipped.
            if (dataList.isNullOrEmpty()) {//且没有拿到数据，就执行穿山甲广告
                RewardTool.startReward(activity)
                RewardTool.setOnListener(object :RewardTool.OnListener{
                override fun onClick(type: Int) {
                    if (type == 5||type==4)
                        logoutToMain()
                    Log.e("123456", "exitUser: ---2--" + clickState)
                    SPUtils.putData("callback_status",0)
                }
                   })
                return
            }
            // Starting from 4, each completed reward in the ProductTool block runs 4→5→6→7. At 7
            // this test fails and the next call logs out, which makes three rounds. If the switch
            // is off, logout is immediate.
            if (SPUtils.getData("csj_switch", 1, "key") == 1 && clickState < 7) {
                ProductTool {

                    RewardTool.startReward(activity)
                    RewardTool.setOnListener(object : RewardTool.OnListener{
                        override fun onClick(type: Int) {
                            if (type == 5||type==4) {
                                clickState += 1
                                exitUser()
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    })


                }.displayExit(clickState,this)

            } else {
                logoutToMain()
            }
        }

    }

    //注销退出登录
    private fun logoutToMain() {
        // The activity stack and preferences are cleared first, then MainActivity is started with
        // loginExtraKey set to true.
        ActiivtyStack.getScreenManager().clearAllActivity()
        SPUtils.clearData()
        startActivity<MainActivity>(
            MainActivity.loginExtraKey to true
        )
    }

    private fun startCountdown() {
        // Ten seconds in 1-second ticks. The label uses integer division, so 9500 ms shows as 9s.
        countDownTimer = object : CountDownTimer(10 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_sub).apply {
                    isEnabled = false
                    isSelected = false
                    text = "我同意以上条款，并申请注销(" + (millisUntilFinished / 1000) + "s)"
                }
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tv_sub).apply {
                    isEnabled = true
                    isSelected = true
                    text = "我同意以上条款，并申请注销"
                }
            }
        }.start()
    }

    override fun onDestroy() {
        // The countdown ends with the screen, so it no longer holds it or touches its views.
        countDownTimer?.cancel()
        super.onDestroy()
    }


    /**
     * 获取产品数据
     * */
    var dataList: List<ProductBean.DataBean> = ArrayList()
    private fun loadProducts() {
        //渠道
        val channel = ChannelName.getChannel(MyApp.instanceDelegate)
        val total = 10
        val start = 1
        val offset = 10
        // Fixed arguments 10, 1, 10 plus the channel. Only a reply whose msg is "ok" replaces
        // dataList, so any other reply keeps the previous list.
        RetrofitUtil.retrofitService.listProducts(total, start, offset, channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    dataList = it.data
                }
            }, IgnoreErrorConsumer)
    }


    /**
     * Swallows request errors, so RxJava does not raise its missing-error-handler exception and
     * dataList keeps its earlier value.
     */
    object IgnoreErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
        }
    }

}
