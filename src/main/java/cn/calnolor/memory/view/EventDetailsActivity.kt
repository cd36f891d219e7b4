/*
 * Shows one stored event, looked up by the id passed in the launching intent, with its background
 * theme, name, signed day count, and date with weekday, plus a WebView loading a bundled asset
 * page. Ads are added only when stored settings allow. The event id is kept in a field so the edit
 * and delete buttons can act on it, and both close the screen. The couple's avatars and names are
 * reloaded in onResume rather than initData, so they refresh each time the screen returns to the
 * foreground.
 */
package cn.calnolor.memory.view

import android.os.Build
import android.webkit.WebSettings
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.manager.EventModelManager
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.FeedTool2
import cn.calnolor.memory.tool.loadCircleImage2
import cn.calnolor.memory.tool.loadMainBgImage
import kotlinx.android.synthetic.main.activity_event_details.*
import org.jetbrains.anko.startActivity

class EventDetailsActivity : BaseActivity() {
    companion object {
        private var extraIdKey="id"
        /**
         * Launchers should put the event id under this key, since initData reads the id back with
         * it.
         */
        fun getExtraIdKey(): String {
            return extraIdKey
        }

    }
    override fun getLayoutId(): Int {
        return R.layout.activity_event_details
    }

    override fun initData() {
        super.initData()
        // Ads run only when the stored "csj_switch" value, defaulting to 1, is 1 and "vip_member",
        // defaulting to 0, is 0, so a fresh install shows them.
        if (SPUtils.getData("csj_switch",1,"key")==1&& SPUtils.getData("vip_member",0)==0){
            FeedTool2.setFeedRecycler(ffl_event_details_1, this, 64,0)
            AdHalfScreenTool.startHalfScreen(this)
        }
        wv_dome1.settings.javaScriptEnabled=true;
        wv_dome1.settings.blockNetworkImage=false;
        wv_dome1.settings.javaScriptEnabled = true
        wv_dome1.setBackgroundColor(resources.getColor(R.color.white))
        if (Build.VERSION.SDK_INT >= 21) {
            wv_dome1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wv_dome1.loadUrl("file:///android_asset/demo1/data.html")


        eventId = intent.getLongExtra(extraIdKey,0)

        val newEventModel = EventModelManager().query(eventId)
        iv_bg.loadMainBgImage(newEventModel.theme)
        tv_title.text=newEventModel.eventName
        tv_event_name.text=newEventModel.eventName
        var days=TimeTool().getTimestampTime(newEventModel.happenTime)
        // A negative count picks the first label and the number is shown unsigned, so -3 displays
        // as 3.
        if (days<0){

            tv_ti.text="天前"
        }else{
            tv_ti.text="天后"
        }
        tv_event_day.text=(Math.abs(days)).toString()
        val eventDate=TimeTool().timestampToTime2(newEventModel.eventTime.toString(),"yyyy年MM月dd日")
        val eventWeek=TimeTool().timestampToweek(newEventModel.eventTime.toString())
        tv_event_time.text=eventDate+" "+eventWeek

        iv_update.clickWithTrigger{editEvent()}
        iv_delete.clickWithTrigger { deleteEvent() }
    }

    private fun deleteEvent() {
        EventModelManager().delete(eventId)
        finish()
    }

    private fun editEvent() {
        // Finishing here means this screen is not resumed with the pre-edit data.
        startActivity<AddEventActivity>(AddEventActivity.KEY_ID to eventId)
        finish()
    }

    private var eventId: Long=0
    override fun onResume() {
        super.onResume()
        var phone = SPUtils.getData("phone", "")
        val queryUser = UserModelManager().query(phone)
        iv_left.loadCircleImage2(queryUser.headGirl)
        iv_right.loadCircleImage2(queryUser.headMan)
        tv_head_left_name.text=queryUser.nameGirl
        tv_head_right_name.text=queryUser.nameMan
    }

}
