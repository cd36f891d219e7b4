/*
 * Runs a prize wheel screen: it loads the user's coin score and the prize list from the server
 * into a LuckyNineView and shows a scrolling tip line. When the wheel's animation ends, the chosen
 * prize opens a result dialog. From that dialog, subLuckyInfo sends a claim, and its observer
 * calls getUserInfo again so the wheel and the score label show the new score. Every request runs
 * on the io scheduler and delivers its result on the main thread.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.Bean
import cn.calnolor.memory.bean.LuckyBean
import cn.calnolor.memory.bean.UserBean
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.self_view.FeedFrameLayout
import cn.calnolor.memory.self_view.LuckyNineView
import cn.calnolor.memory.self_view.ScrollTextView
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.csj.BannerTool
import cn.calnolor.memory.tool.csj.FeedTool2
import cn.calnolor.memory.tool.csj.RewardTool
import memory.ui.core.dialog.CustomDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import unnamed.ResultObserver

/**
 * 幸运大转盘
 */

class LuckyActivity : BaseActivity() {

    @SuppressLint("CheckResult")
    override fun initData() {
        super.initData()

        // The feed is attached only when the stored csj_switch flag is 1 and vip_member is 0.
        // These defaults are 1 and 0, so a fresh install shows it.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            if (SPUtils.getData("vip_member", 0) == 0) {
                FeedTool2.setFeedRecycler(findViewById(R.id.ffl_lucky_1), this, 70, 0)
            }
        }

        // This is a fixed list of tip strings. It is handed to the ScrollTextView before
        // startScroll is called.
        val tipArray = mutableListOf<String>(
            "恭喜 张** 抽中大奖 iPhone14",
            "恭喜 王** 抽中大奖 iPhone14",
            "恭喜 李** 抽中大奖 一个月VIP",
            "恭喜 哈** 抽中大奖 iPhone14",
            "恭喜 张** 抽中大奖 一个月VIP",
            "恭喜 舒** 抽中大奖 一个月VIP",
            "恭喜 张** 抽中大奖 一个月VIP"
        )
        findViewById<ScrollTextView>(R.id.stv_tip).setList(tipArray)
        findViewById<ScrollTextView>(R.id.stv_tip).startScroll()

        //获取个人信息
        getUserInfo()
        //获取抽奖项
        getLuckyInfo()

        // When the wheel stops, it reports the landing index and that item's data. Only the data
        // is used, to open the result dialog.
        val luck: LuckyNineView = findViewById(R.id.lnv)
        luck.setLuckAnimationEndListener(object : LuckyNineView.OnLuckAnimationEndListener {
            //结束后回调（告知那项中奖）
            override fun onLuckAnimationEnd(luckyPostion: Int, data: LuckyBean.DataBean) {
                displayresult(data)
            }
        })









        // This finishes the activity after starting SignActivity, so going back from there does
        // not return to this screen.
        findViewById<ImageView>(R.id.iv_sign_lucky).clickWithTrigger {
            startActivity<SignActivity>()
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_lucky
    }

    /**
     * Builds and shows the result dialog for one prize. Both buttons close the dialog, and each
     * path ends in a claim request that resyncs the score.
     */
    fun displayresult(data: LuckyBean.DataBean) {
        CustomDialog(
            this,
            R.layout.dialog_result_gift
        ) { dialog ->
            val mIvCancel = dialog.findViewById<ImageView>(R.id.iv_cancel_result)
            val tvNum = dialog.findViewById<TextView>(R.id.tv_result_num)
            val mIvReceive = dialog.findViewById<ImageView>(R.id.iv_receive_result)
            val tvFeed = dialog.findViewById<FeedFrameLayout>(R.id.ffl_result)
            val frameLayoutBanner = dialog.findViewById<FrameLayout>(R.id.fl_result)
            mIvCancel.clickWithTrigger {
                // Cancelling still sends a claim, with id -1 instead of the prize id.
                subLuckyInfo(-1)
                dialog.dismiss()
            }

            mIvReceive.clickWithTrigger {
                // When the flag is 1, the claim waits for the reward callback. The dialog is
                // dismissed at once, before that callback arrives.
                if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                    RewardTool.startReward(activity)
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onClick(code: Int) {
                            // Only callback codes 4 and 5 claim the prize. Any code resets
                            // callback_status to 0.
                            if (code == 5 || code == 4) {
                                //按回调码领取奖励
                                subLuckyInfo(data.id)
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    })
                } else {
                    //直接领取
                    subLuckyInfo(data.id)
                }
                dialog.dismiss()
            }

            // A name containing 金币 gets a plus sign, so 100金币 shows as +100金币. Other names are
            // shown unchanged.
            if (data.name.contains("金币")) {
                tvNum.text = "+${data.name}"
            } else {
                tvNum.text = "${data.name}"
            }



            if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                if (SPUtils.getData("vip_member", 0) == 0) {
                    FeedTool2.setFeedRecycler(tvFeed, this, 300, 200)
                    BannerTool.setBanner(frameLayoutBanner, activity, 300, 70)
                }
            }
        }.show()
    }

    @SuppressLint("CheckResult")
    fun getLuckyInfo() {
        // The wheel is filled only when the response code is 0 and data is not null. Errors go to
        // an empty handler, so the wheel just stays unfilled.
        RetrofitUtil.retrofitService
            .listPrizes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver<LuckyBean>({
                if (it.code == 0) {
                    it.data?.let {
                        findViewById<LuckyNineView>(R.id.lnv).setList(it)
                    }
                }
            }) {

            })
    }

    @SuppressLint("CheckResult")
    fun getUserInfo() {
        RetrofitUtil.retrofitService
            .getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver<UserBean>({
                if (it.code == 0) {
                    // The same score goes to both the wheel and the label. The claim path calls
                    // this again so both stay in step after a prize.
                    val score = it.data.score
                    findViewById<LuckyNineView>(R.id.lnv).setScoreLucky(score)
                    findViewById<TextView>(R.id.tv_num_jb).text = "我的可用金币：${score}金币"
                }
            }) {

            })
    }

    @SuppressLint("CheckResult")
    fun subLuckyInfo(id: Int) {
        RetrofitUtil.retrofitService
            .claimPrize(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver<Bean>({
                // Only a successful claim shows the server message, but the score is refreshed
                // either way.
                if (it.code == 0) {
                    toast(it.msg)
                }
                getUserInfo()
            }) {
                // A failed claim is told, and the score resyncs as above.
                toast(it)
                getUserInfo()
            })
    }
}
