/*
 * Runs the user's own page: it wires click handlers to other screens, a completion toggle, a
 * sort-order picker, a support web page and a love-card dialog. Ad banners and feeds are filled
 * only when a stored switch allows it and the user is not a member. Shared state lives in SPUtils
 * preferences and in the user model that UserModelManager looks up by the stored phone number.
 * Whenever the fragment resumes or is shown again with a phone on file, getMoney fills names,
 * avatars and settings from that model. It then fetches product and user info through Retrofit on
 * the io scheduler and applies the results on the main thread.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import memory.ui.core.dialog.CustomDialog
import memory.ui.core.base.BaseFragment
import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.self_view.RoundImageView
import cn.calnolor.memory.self_view.WheelView
import cn.calnolor.memory.tool.ChannelName
import cn.calnolor.memory.tool.GetPhoneTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.loadCircleImage2
import cn.calnolor.memory.tool.loadMainBgImage
import cn.calnolor.memory.tool.csj.BannerTool2
import cn.calnolor.memory.tool.csj.FeedTool3
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_me.*
import org.jetbrains.anko.support.v4.startActivity
import unnamed.ResultObserver

class MeFragment : BaseFragment() {
    /**
     * Stored phone number, read once in initData; while empty, onResume and onHiddenChanged skip
     * getMoney.
     */
    private var phone: String = ""

    override fun getLayoutId() = R.layout.fragment_me

    override fun initData() {
        //会员不显示广告
        if ((SPUtils.getData("csj_switch", 1, "key") == 1) &&
            SPUtils.getData("vip_member", 0) == 0
        ) {
            // Ads are set up only when csj_switch (default 1) is 1 and vip_member (default 0) is
            // 0; if the server later reports membership, getMoney hides these three containers.
            BannerTool2.setBanner(fl_me_1, activity, 38, 70)
            FeedTool3.setFeedRecycler(ffl_me_1, activity, 48, 180)
            FeedTool3.setFeedRecycler(ffl_me_2, activity, 48, 180)
        }
        // Only getMoney and the lifecycle checks use this field; the other methods read the phone
        // key from preferences again.
        phone = SPUtils.getData(
            "phone",
            ""
        )

        ll_head_name.clickWithTrigger {
            startActivity<HeadNameActivity>()
        }
        ll_vip.clickWithTrigger {
            startActivity<VIPActivity>()
        }
        me_2.clickWithTrigger {
            // Flips the selection and writes the new value into the user model, so the next
            // getMoney restores it from there.
            me_2.isSelected = !me_2.isSelected
            setComplete(me_2.isSelected)
        }
        me_3.clickWithTrigger {
            // The setup lambda fills a two-entry wheel (by add time, by occurrence time) centered
            // on index 0. Saving copies the centered label into me_3 and stores that same text as
            // the sort type, which getMoney shows again on refresh.
            val dialog = CustomDialog(activity, R.layout.dialog_wheel_view) { dialog ->
                val saveBtn = dialog.findViewById<TextView>(R.id.saveBtn)
                val wheel = dialog.findViewById<WheelView>(R.id.wheelView)
                val items = ArrayList<String>().apply {
                    add("按添加时间")
                    add("按发生时间")
                }
                items.forEach {
                    wheel.addItem(it)
                }
                wheel.setCenterItem(0) //设置中间位置

                saveBtn.clickWithTrigger {
                    val text = wheel.getCenterItem().toString()
                    me_3.text = text
                    setSortType(text)
                    dialog.dismiss()
                }

            }
            dialog.show()
        }
        me_i_1.clickWithTrigger {// 历史爱恋
            displayLove()
        }
        me_i_2.clickWithTrigger {
            startActivity<DressUp2Activity>()
        }
        me_4.clickWithTrigger {
            // Loads the support page in this fragment's WebView, so the client set below decides
            // how its links open.
            webView.loadUrl("https://work.weixin.qq.com/kfid/YOUR_KF_ID")
        }
        iv_setting.clickWithTrigger {
            startActivity<SettingActivity>()
        }
        iv_sign_me.clickWithTrigger {
            startActivity<SignActivity>()
        }
        ll_product.clickWithTrigger {
            startActivity<ProductsActivity>()
        }
        //初始化配置WebView
        webView.settings.javaScriptEnabled = true
        //非 http 链接交给系统打开
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // "https" also starts with "http", so both web schemes stay in the WebView. Any
                // other scheme is sent to the system as ACTION_VIEW; with no app for it, nothing
                // happens.
                if (!url.startsWith("http")) {
                    val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        SPUtils.logE(e)
                    }
                    // Returning true stops the WebView from loading the link itself, whether or
                    // not an app took it; a missing app is only logged.
                    return true
                } else {
                    // The default handling lets the WebView load http and https links itself.
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    /**
     * 历史爱恋
     */
    fun displayLove() {
        // Builds the love card from the stored user model: couple names, days since startTime, a
        // start-date message, both avatars and the background image.
        val dialog = CustomDialog(activity, R.layout.dialog_love) { dialog ->
            val ll_save = dialog.findViewById<RelativeLayout>(R.id.ll_save)
            val iv_dis = dialog.findViewById<ImageView>(R.id.iv_dis)
            val iv_head_left = dialog.findViewById<ImageView>(R.id.iv_head_left)
            val iv_head_right = dialog.findViewById<ImageView>(R.id.iv_head_right)
            val iv_bg = dialog.findViewById<RoundImageView>(R.id.iv_bg)
            val tv_name_og = dialog.findViewById<TextView>(R.id.tv_name_og)
            val tv_message_og = dialog.findViewById<TextView>(R.id.tv_message_og)
            val tv_save = dialog.findViewById<TextView>(R.id.tv_save)
            val tv_love_days_og = dialog.findViewById<TextView>(R.id.tv_love_days_og)
            val iv_member = dialog.findViewById<TextView>(R.id.iv_member)
            // Members have the badge hidden; for non-members it stays as the layout has it.
            if (SPUtils.getData("vip_member", 0) == 0) {//是否为会员
            } else {
                iv_member.visibility = View.INVISIBLE
            }
            iv_dis.clickWithTrigger {
                dialog.dismiss()
            }

            var phone = SPUtils.getData(
                "phone",
                ""
            )
            val model = UserModelManager().query(phone)!!
            val days = model.startTime //开始时间
            // The same startTime feeds both the day count here and the date message below.
            val datesByTimestamp2 = TimeTool().getTimestampTime2(days)
            tv_love_days_og.text = datesByTimestamp2.toString()

            // Either missing name falls back to 我, so the label always has two sides joined by &;
            // for example, a null nameGirl and nameMan A give 我&A.
            val nameGirl = model.nameGirl ?: "我"
            val nameMan = model.nameMan ?: "我"
            val nameSb =
                nameGirl + "&" + nameMan
            tv_name_og.text = nameSb
            // The sentence is passed as part of the format pattern, so one call returns the date
            // followed by the message.
            val timestampToTime = TimeTool().timestampToTime2(
                days.toString(),
                "yyyy年MM月dd日" + "我们正式在一起啦"
            )
            tv_message_og.text = timestampToTime
            iv_head_left.loadCircleImage2(model.headGirl)
            iv_head_right.loadCircleImage2(model.headMan)
            val displayBg = model.displayBg
            iv_bg.loadMainBgImage(displayBg)

            // A non-member is sent to the VIP page and the dialog stays open. For a member,
            // ll_save is rendered to a bitmap and saved, or a toast appears if rendering gives
            // null, and the dialog then closes either way.
            tv_save.clickWithTrigger {
                //会员功能
                if (SPUtils.getData("vip_member", 0) == 0) {//是否为会员
                    startActivity<VIPActivity>()
                } else {
                    val getAllFBitmap = GetPhoneTool().view2Bitmap(ll_save)
                    if (getAllFBitmap == null) {
                        SPUtils.toastLong("保存失败！")
                    } else {
                        GetPhoneTool().saveBitmap(activity, getAllFBitmap)
                    }
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
    }

    /**
     * Requests the product list for this build's channel and shows ll_product only for an ok reply
     * with a non-empty list. Any other msg leaves its visibility unchanged, and errors go to
     * IgnoreErrorConsumer.
     */
    @SuppressLint("CheckResult")
    fun loadProducts() {
        val ch = ChannelName.getChannel(MyApp.instanceDelegate)
        val retrofitService = RetrofitUtil.retrofitService
        retrofitService.listProducts(10, 1, 10, ch)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    if (it.msg == "ok") {
                        if (it.data != null && it.data!!.isNotEmpty()) {
                            ll_product.visibility = View.VISIBLE
                        } else {
                            ll_product.visibility = View.GONE
                        }
                    }
                },

                IgnoreErrorConsumer //异常处理
            )
    }

    @SuppressLint("CheckResult")
    fun getMoney() {
        // The product check starts first and runs asynchronously, while the local model fills the
        // header, sort label and toggle right away.
        loadProducts()
        val model = UserModelManager().query(phone)
        iv_head_left.loadCircleImage2(model.headGirl)
        iv_head_right.loadCircleImage2(model.headMan)
        tv_names.text = model.nameGirl + "&" + model.nameMan
        me_3.text = model.sortType
        me_2.isSelected = model.isComplete
        val retrofitService = RetrofitUtil.retrofitService
        retrofitService.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultObserver({
                    // Only an ok reply changes the views; failures reach the empty error lambda
                    // and leave the page as the local model set it.
                    if (it.msg == "ok") {
                        tv_user_me_1.text = it.data.score.toString()
                        tv_user_me_2.text = it.data.sign_days.toString()
                        tv_user_me_3.text = it.data.love_degree.toString()
                        // Both branches store is_vip as vip_member, so later checks in initData,
                        // displayLove and the save button follow the server. Membership also hides
                        // the three ad containers immediately.
                        if (it.data.is_vip == 0) {
                            tv_member.text = "未开通会员"
                            iv_member.isSelected = false
                            SPUtils.putData(
                                "vip_member",
                                it.data.is_vip
                            )
                        } else {//是会员
                            tv_member.text = "已开通会员"
                            iv_member.isSelected = true
                            fl_me_1.visibility = View.GONE
                            ffl_me_1.visibility = View.GONE
                            ffl_me_2.visibility = View.GONE
                            SPUtils.putData(
                                "vip_member",
                                it.data.is_vip
                            )
                        }
                    }
                }, {})
            )
    }

    /**
     * Showing a hidden fragment does not call onResume, so this hook refreshes the page when it
     * becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (phone.isNotEmpty() && !hidden) {
            getMoney()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also covers returning from the screens started above, such as VIPActivity, so membership
        // and ads are refreshed.
        if (phone.isNotEmpty()) {
            getMoney()
        }
    }

    private fun setComplete(isComplete: Boolean) {
        // Rereads the phone from preferences, then queries, changes and updates the model through
        // two separate UserModelManager instances.
        var phone = SPUtils.getData(
            "phone",
            ""
        )
        val model = UserModelManager().query(phone)
        model.setIsComplete(isComplete)
        UserModelManager().update(model)
    }

    private fun setSortType(sortType: String) {
        var phone = SPUtils.getData(
            "phone",
            ""
        )
        // Same read-modify-write as setComplete, storing the wheel's label text itself as the sort
        // type.
        val model = UserModelManager().query(phone)
        model.setSortType(sortType)
        UserModelManager().update(model)
    }
}
