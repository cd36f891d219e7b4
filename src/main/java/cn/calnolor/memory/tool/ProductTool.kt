/*
 * Fetches a product list from the backend and either feeds it to a list adapter or shows one of
 * two exit dialogs that feature a product. getData is the entry point: on an "ok" reply, type 1
 * fills the shared list, types 2 to 6 open the progress-style dialog and any other type opens the
 * random-product dialog, so both dialogs rely on getData having set list first. Choosing a product
 * reports a view through postUV and opens Web3Activity with the product link. Choosing to leave
 * hands the type back through the init callback, and displayExit2 also runs a six-second countdown
 * that opens the product by itself unless the user acts first.
 */
package cn.calnolor.memory.tool

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.bean.ProductBean
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.BannerTool
import cn.calnolor.memory.view.ProductsActivity
import cn.calnolor.memory.view.Web3Activity
import cn.calnolor.memory.view.WebActivity

import frame.app.ui.base.CommonAdapter
import memory.ui.core.dialog.CustomDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.random.Random

import org.jetbrains.anko.startActivity

/**
 * init receives the dialog type whenever the user chooses to carry on leaving, from the exit
 * button or from cancel when no main_flzx URL is stored.
 */
class ProductTool(val init:(Int)->Unit) {
    /**
     * Shared between getData, which replaces or appends to it, and both dialogs, which read their
     * featured product from it.
     */
    var list = mutableListOf<ProductBean.DataBean>()
    private var adapter: CommonAdapter<ProductBean.DataBean>? = null
    /**
     * Only starts the request, so any dialog appears later and only if the request succeeds.
     */
    fun displayExit(type: Int, activity: Activity) {
        getData(type, activity)
    }

    fun displayExit2(type: Int, activity: Activity) {
        CustomDialog(activity, R.layout.dialog_exit_progress) { dialog ->
            val iv = dialog.findViewById<ImageView>(R.id.iv_exit_banner2)
            val tv_name = dialog.findViewById<TextView>(R.id.tv_name)
            val tv_slogen = dialog.findViewById<TextView>(R.id.tv_slogen)
            val tv_progress = dialog.findViewById<TextView>(R.id.tv_progress)
            val tv_cancel = dialog.findViewById<TextView>(R.id.tv_exit)
            val tv_exit = dialog.findViewById<TextView>(R.id.tv_right)
            val tv_toturn = dialog.findViewById<TextView>(R.id.tv_toturn)
            val progressBar = dialog.findViewById<ProgressBar>(R.id.progressBar)
            val ll_study = dialog.findViewById<LinearLayout>(R.id.ll_study)
            val fl_ad = dialog.findViewById<FrameLayout>(R.id.fl_ad)
            val iv_close = dialog.findViewById<ImageView>(R.id.iv_close)
            // The type selects the progress step: 2 and 3 are steps 0 and 1 of 2, and 4 to 6 are
            // steps 0 to 2 of 3, each range with its own button label; other types keep the layout
            // defaults.
            when (type) {
                2 -> {
                    progressBar.setMax(2)
                    progressBar.setProgress(0)
                    tv_progress.text = "0/2"
                    tv_exit.setText("继续退出")
                }
                3 -> {
                    progressBar.setMax(2)
                    progressBar.setProgress(1)
                    tv_progress.text = "1/2"
                    tv_exit.setText("继续退出")
                }
                4 -> {
                    progressBar.setMax(3)
                    progressBar.setProgress(0)
                    tv_progress.text = "0/3"
                    tv_exit.setText("继续注销")
                }
                5 -> {
                    progressBar.setMax(3)
                    progressBar.setProgress(1)
                    tv_progress.text = "1/3"
                    tv_exit.setText("继续注销")
                }
                6 -> {
                    progressBar.setMax(3)
                    progressBar.setProgress(2)
                    tv_progress.text = "2/3"
                    tv_exit.setText("继续注销")
                }
            }
            // Set to 1 by every button in this dialog so the countdown callback does not also open
            // the product.
            var userActed = 0
            iv_close.clickWithTrigger {
                userActed = 1
                dialog.dismiss()
            }


            // The banner is shown only when the stored csj_switch is 1, which is also the default
            // when nothing is stored.
            if (SPUtils.getData("csj_switch", 1, "key") == 1) {

                fl_ad.visibility = View.VISIBLE
                BannerTool.setBanner(fl_ad, activity, 300, 70)
            }

            // An empty default bean stays in place only if list is empty; getData opens this
            // dialog only with a non-empty list.
            var dataBean: ProductBean.DataBean = ProductBean.DataBean()
            // This dialog always features the first product, whereas displayExit3 picks one at
            // random.
            if (list != null && list.size > 0) {
                dataBean = list.get(0)
                tv_name.setText(dataBean.name)
                tv_slogen.setText(dataBean.slogan)
                iv.loadRoundCornerImage2(dataBean.icon)
            }
            // After six seconds, if no button was pressed, the view is reported and
            // ProductsActivity is opened with Web3Activity on top of it.
            startTime(tv_toturn) {
                //领取奖励自动跳转
                if (userActed == 0) {
                    postUV(dataBean.id)
                    var link = dataBean!!.link
                    activity.startActivity<ProductsActivity>()
                    activity.startActivity<Web3Activity>(
                        Web3Activity.KEY_URL  to link,
                        Web3Activity.KEY_TITLE to dataBean.name,
                    )
                    dialog.dismiss()
                }
            }
            // With the ad switch on, the product opens only once the half-screen ad listener
            // reports status 4 or 5; callback_status is reset to 0 on every callback whatever the
            // status.
            ll_study.clickWithTrigger {
                userActed = 1
                if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                    AdHalfScreenTool.startHalfScreen(activity)
                    AdHalfScreenTool.setOnListener(object : AdHalfScreenTool.OnListener {
                        override fun onClick(status: Int) {
                            if (status == 4 || status == 5) {
                                postUV(dataBean.id)
                                var link = dataBean!!.link
                                activity.startActivity<Web3Activity>(
                                    Web3Activity.KEY_URL  to link,
                                    Web3Activity.KEY_TITLE to dataBean.name,
                                )
                                // When the dialog sits over a Web3Activity, that activity is
                                // finished so the new one takes its place instead of stacking.
                                if (activity is Web3Activity) {
                                    activity.finish()
                                }
                                dialog.dismiss()
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    })
                } else {
                    postUV(dataBean.id)
                    var link = dataBean!!.link
                    activity.startActivity<Web3Activity>(
                        Web3Activity.KEY_URL  to link,
                        Web3Activity.KEY_TITLE to dataBean.name,
                    )
                    dialog.dismiss()
                }
            }
            // With no main_flzx URL this acts like the exit button; otherwise it opens WebActivity
            // and leaves the dialog showing.
            tv_cancel.clickWithTrigger {
                userActed = 1
                var url = SPUtils.getData("main_flzx", "", "key")
                if (url == null || url.length==0) {
                    dialog.dismiss()
                    init(type)
                } else {
                    // The stored phone and token are appended as query parameters, so a base U
                    // becomes U?phone=P&token=T.
                    url = "${url}?phone=${SPUtils.getData("phone", "")}&token=${
                        SPUtils.getData(
                            "token",
                            ""
                        )
                    }"
                    activity.startActivity<WebActivity>(WebActivity.urlKey to url)
                }

            }
            // Dismisses the dialog and passes the type back to the caller through init.
            tv_exit.clickWithTrigger {
                userActed = 1
                dialog.dismiss()
                init(type)
            }

        }.show()
    }

    fun displayExit3(type: Int, activity: Activity) {
        CustomDialog(activity, R.layout.dialog_exit_product) { dialog ->
            var iv = dialog.findViewById<ImageView>(R.id.iv_exit_banner2)
            var tv_name = dialog.findViewById<TextView>(R.id.tv_name)
            var tv_slogen = dialog.findViewById<TextView>(R.id.tv_slogen)
            var tv_exit = dialog.findViewById<TextView>(R.id.tv_exit)
            var tv_toturn = dialog.findViewById<TextView>(R.id.tv_right)
            val fl_ad = dialog.findViewById<FrameLayout>(R.id.fl_ad)
            var dataBean: ProductBean.DataBean = ProductBean.DataBean()
            if (list != null && list.size > 0) {
                // nextInt(size) returns an index from 0 to size-1, so with 4 products any of
                // indices 0 to 3 can be featured.
                dataBean = list.get(Random.nextInt(list.size))
                tv_name.setText(dataBean.name)
                tv_slogen.setText(dataBean.slogan)
                iv.loadRoundCornerImage2(dataBean.icon)
            }
            tv_toturn.clickWithTrigger {
                postUV(dataBean.id)
                // ProductsActivity is placed under the web page only when the user is not already
                // inside ProductsActivity or Web3Activity, so going back from the page lands on
                // the product list.
                if (!(activity is ProductsActivity) && !(activity is Web3Activity)) {
                    activity.startActivity<ProductsActivity>()
                }
                activity.startActivity<Web3Activity>(
                    Web3Activity.KEY_URL to dataBean.link,
                    Web3Activity.KEY_TITLE to dataBean.name
                )
                if (activity is Web3Activity) {
                    activity.finish()
                }
                dialog.dismiss()
            }
            // Unlike displayExit2, init runs here before the dialog is dismissed.
            tv_exit.clickWithTrigger {
                init(type)
                dialog.dismiss()
            }

            if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                fl_ad.visibility = View.VISIBLE
                BannerTool.setBanner(fl_ad, activity, 300, 70)
            }

        }.show()

    }

    /**
     * If the request fails, msg is not "ok" or the activity is finishing by then, nothing changes
     * and no dialog is shown.
     */
    fun getData(type: Int, activity: Activity) {
        // The request runs on the IO scheduler and the result is delivered on the main thread,
        // which lets the consumer touch views and open dialogs.
        RetrofitUtil.retrofitService
            .listProducts(
                10, 1, 10,
                ChannelName.getChannel(MyApp.instanceDelegate)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ProductBean> { bean ->
                if (bean.msg == "ok" && !activity.isFinishing) {
                    // Type 1: fewer than 5 products replace list; 5 or more append only the first
                    // four to the existing list, so a reply with 12 items grows list by 4, and
                    // repeated calls keep adding.
                    if (type == 1) {
                        if (bean.data == null || bean.data.size < 5) {
                            list = bean.data
                        } else {
                            list.add(bean.data[0])
                            list.add(bean.data[1])
                            list.add(bean.data[2])
                            list.add(bean.data[3])
                        }
                        // The adapter is refreshed only if one has been set.
                        if (adapter != null) {
                            adapter!!.setData(list)
                        }
                    } else if (type > 1 && type < 7) {
                        // Types 2 to 6 use the progress dialog, but only when the reply carries at
                        // least one product.
                        list = bean.data
                        if (list != null && list.size > 0) {
                            displayExit2(type, activity)
                        }
                    } else {
                        // Every other type, such as 0, a negative value or 7 and above, gets the
                        // random-product dialog under the same non-empty condition.
                        list = bean.data
                        if (list != null && list.size > 0) {
                            displayExit3(type, activity)
                        }
                    }
                }
            }, Consumer<Throwable> { throwable ->
                // 请求失败时忽略
            })
    }

    /**
     * Returns true only when the product has is_lock 1 and its id is absent from the unlock string
     * stored under a key built from the phone. Ids are matched wrapped in '#', so id 7 is searched
     * as "#7#" and is not matched by "#17#".
     */
    fun isUnlock(bean: ProductBean.DataBean): Boolean {
        return bean.is_lock == 1 && !SPUtils.getData(
            "unlock_all_id" + SPUtils.getData("phone", ""),
            "",
            "key"
        ).contains("#" + bean.id + "#")
    }

    /**
     * Reports one view of the product; the result is ignored and a failure is swallowed, so
     * callers never wait on it.
     */
    fun postUV(id: Int) {
        RetrofitUtil.retrofitService
            .addUserView(id.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                // 上报失败时忽略
                {}
            )
    }

    /**
     * Counts down 6000 ms in 1000 ms ticks; each tick shows whole seconds left by integer
     * division, so 5400 ms displays 5. On finish the label is hidden and the callback runs.
     */
    fun startTime(tv: TextView, init:()->Unit) {
        object : CountDownTimer(6000, 1000) {
            override fun onFinish() {
                tv.visibility = View.GONE
                init()
            }

            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                tv.text = "(${second}s后自动领取)"
            }
        }.start()
    }

}
