/*
 * Shows the home screen: a local HTML page in a WebView, a day-count header with two avatars, and
 * a list of the user's events. The adapter binds each row with a swipe strip holding pin and
 * delete actions, a days-before or days-after count, and feed ads on every third row.
 * refreshEvents reloads the user record and events, moves the pinned event to the front and hands
 * the list to the adapter. Navigation clicks set needsReload, so onResume reloads only after such
 * a visit or on the first resume.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.view.View
import android.webkit.WebSettings
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.manager.EventModelManager
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.model.EventModel
import cn.calnolor.memory.model.UserModel
import cn.calnolor.memory.self_view.FeedFrameLayout
import cn.calnolor.memory.tool.LoandingDialog
import cn.calnolor.memory.tool.RecyclerViewTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.dp2px
import cn.calnolor.memory.tool.loadCircleImage2
import cn.calnolor.memory.tool.csj.FeedTool3

import frame.app.ui.base.CommonAdapter

import kotlinx.android.synthetic.main.activity_main2.*

import org.jetbrains.anko.startActivity

class Main2Activity : BaseActivity() {

    /**
     * The row whose horizontal strip last scrolled; other rows and list scrolling reset it to the
     * left so one strip at most stays open.
     */
    private var horizontalScrollView: HorizontalScrollView? = null
    private var eventList = mutableListOf<EventModel>()
    private var userModel: UserModel? = null
    private var adapter: CommonAdapter<EventModel>? = null
    private var isCompleteState = true
    /**
     * Starts true so the first onResume fills the header and the list.
     */
    private var needsReload = true

    override fun getLayoutId(): Int {
        return R.layout.activity_main2
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        super.initData()
        wv_dome1.settings.setJavaScriptEnabled(true)
        wv_dome1.settings.blockNetworkImage = false
        wv_dome1.settings.setJavaScriptEnabled(true)
        wv_dome1.setBackgroundColor(resources.getColor(R.color.yellow))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from Lollipop onward, hence the version check.
            wv_dome1.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        wv_dome1.loadUrl("file:///android_asset/demo1/data.html")

        ll_2.clickWithTrigger { startActivity<UserInfoActivity>() }

        // Runs for each bound row with its view, zero-based position i and event, and reads the
        // views each time it runs.
        adapter = CommonAdapter(this, R.layout.item_data, eventList) { view: View, i: Int, eventModel: EventModel ->
            val tv_event_name = view.findViewById<TextView>(R.id.tv_event_name)
            val tv_time = view.findViewById<TextView>(R.id.tv_time)
            val tv_days = view.findViewById<TextView>(R.id.tv_days)
            val tv_days_qian = view.findViewById<TextView>(R.id.tv_days_qian)
            val rel = view.findViewById<RelativeLayout>(R.id.rel)
            val iv_top = view.findViewById<ImageView>(R.id.iv_top)
            val iv_del = view.findViewById<ImageView>(R.id.iv_del)
            val horizontal = view.findViewById<HorizontalScrollView>(R.id.horizontal)

            //当sdk大于=23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // View.setOnScrollChangeListener needs API 23, so on older devices an opened strip
                // is not closed when another row scrolls.
                horizontal.setOnScrollChangeListener { _, _, _, _, _ ->
                    //暂存HorizontalScrollView
                    if (horizontalScrollView != null && horizontal != horizontalScrollView) {
                        //复位
                        horizontalScrollView!!.fullScroll(ScrollView.FOCUS_LEFT)
                    }
                    // Stored after the check, so the row's own later scroll events do not reset
                    // it.
                    horizontalScrollView = horizontal
                }
            }

            //如果将eventModel置顶
            iv_top.clickWithTrigger {
                val dialog = LoandingDialog(this@Main2Activity)
                dialog.show()
                rv_data2.smoothScrollToPosition(0)
                val phoneStr = SPUtils.getData("phone", "")
                val userModelTemp = UserModelManager().query(phoneStr)
                //存储置顶信息
                userModelTemp.isTop = eventModel.id
                // The pinned event is saved as the user's isTop id, which refreshEvents uses to
                // move that event to the front.
                UserModelManager().update(userModelTemp)
                horizontal.fullScroll(ScrollView.FOCUS_LEFT)
                // The reload waits 200 ms on this thread's looper, while the loading dialog stays
                // up for 2000 ms.
                Handler().postDelayed({
                    refreshEvents()
                }, 200)

                Handler().postDelayed({ dialog.dismiss() }, 2000)
            }
            //如果将eventModel删除
            iv_del.clickWithTrigger {
                val dialog = LoandingDialog(this@Main2Activity)
                dialog.show()
                // Joined so that the reload below no longer lists the deleted event.
                EventModelManager().delete(eventModel.id).join()
                // Reloads at once, unlike pinning, because the deletion has already finished.
                refreshEvents()
                horizontal.fullScroll(ScrollView.FOCUS_LEFT)
                Handler().postDelayed({ dialog.dismiss() }, 1000)
            }
            //重设条目宽度，为了显示顶置与删除
            val w = dp2px(this@Main2Activity, 88)
            val width = SPUtils.getData("screen_width", 640, "key")
            // Each row is the stored screen width minus 37 dp and 88 dp tall; for example, with
            // screen_width 1080 and 37 dp as 111 px, the row is 969 px wide. Without a stored
            // width, 640 is used.
            val w2 = width - dp2px(this@Main2Activity, 37)
            val params = LinearLayout.LayoutParams(w2, w)
            rel.layoutParams = params
            tv_event_name.text = eventModel.eventName
            tv_time.text = TimeTool().timestampToTime2(eventModel.eventTime.toString(), "yyyy/MM/dd") + " (" + TimeTool().timestampToweek(eventModel.eventTime.toString()) + ")"
            //判断eventModel的状态（天前或者天后，自动修正状态）
            val days = TimeTool().getTimestampTime(eventModel.happenTime)
            // A negative count marks the event complete and saves it during binding, so the change
            // is written while the row is shown.
            if (days < 0) {
                eventModel.isComplete = true
                EventModelManager().update(eventModel)
                tv_days_qian.text = "天前"
                tv_days_qian.isSelected = false
            } else {
                tv_days_qian.text = "天后"
                tv_days_qian.isSelected = true
            }
            // Only the size is shown, and the suffix tells the direction; for example, -5 shows 5
            // with 天前.
            tv_days.text = Math.abs(days).toString()
            rel.clickWithTrigger {
                activity!!.startActivity<EventDetailsActivity>(EventDetailsActivity.getExtraIdKey() to eventModel.id)
                // Set so the list reloads when the user comes back from the detail screen.
                needsReload = true
            }

            //信息流广告(每3条显示一次)
            val fw1 = view.findViewById<FeedFrameLayout>(R.id.fw1)
            val fw2 = view.findViewById<FeedFrameLayout>(R.id.fw2)
            val csj_switch = SPUtils.getData("csj_switch", 1, "key")
            // Ads appear at positions 2, 5, 8 and so on, only when csj_switch is 1 (the default)
            // and vip_member is 0.
            if (csj_switch == 1 && i % 3 == 2 && SPUtils.getData("vip_member", 0) == 0) {
                fw1.visibility = View.VISIBLE
                fw1.setBackground()
                fw2.visibility = View.VISIBLE
                fw2.setBackground()
                FeedTool3.setFeedRecycler(fw1, activity, 48, 180)
                FeedTool3.setFeedRecycler(fw2, activity, 48, 180)
            } else {
                // Hiding them here keeps a reused row from still showing ads it got at an earlier
                // position.
                fw1.visibility = View.GONE
                fw2.visibility = View.GONE
            }
        }

        RecyclerViewTool.setAdapterRv4(adapter!!, activity, rv_data2)
        iv_add.clickWithTrigger {
            startActivity<HeadNameActivity>()
            needsReload = true
        }
        // Any vertical scroll of the list closes the open strip and forgets it, so the next strip
        // scroll does not reset a row that is already closed.
        rv_data2.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (horizontalScrollView != null) {
                    horizontalScrollView!!.fullScroll(ScrollView.FOCUS_LEFT)
                    horizontalScrollView = null
                }
            }
        })
        tv_add_event_name_1.clickWithTrigger {
            // Opens the add screen with a preset event name, and the flag reloads the list on
            // return.
            startActivity<AddEventActivity>(AddEventActivity.KEY_NAME to "第一次相识")
            needsReload = true
        }
        tv_add_event_name_2.clickWithTrigger {
            startActivity<AddEventActivity>(AddEventActivity.KEY_NAME to "第一次接吻")
            needsReload = true
        }
    }

    /**
     * Reads the phone key from SPUtils and needs a user record for it, because userModel is
     * dereferenced with !!.
     */
    private fun refreshEvents() {
        val phoneStr = SPUtils.getData("phone", "")
        userModel = UserModelManager().query(phoneStr)
        isCompleteState = isCompleteState != userModel!!.isComplete

        //展示头部日期
        val long = userModel!!.startTime
        // The day count comes from the user's start time and is shown one digit per text view.
        val date = TimeTool().getTimestampTime2(long).toString()
        // Only the first five characters get a view; for example "365" fills tv_num1 to tv_num3,
        // and a sixth digit would be dropped. Views past the count's length are hidden, so a
        // shorter count than last time shows no stale digits.
        listOf(tv_num1, tv_num2, tv_num3, tv_num4, tv_num5).drop(date.length).forEach { it.visibility = View.GONE }
        // Positions past the fifth have no branch and are ignored.
        for (i in 0 until date.length) {
            if (i == 0) {
                tv_num1.visibility = View.VISIBLE
                tv_num1.text = date[i].toString()
            } else if (i == 1) {
                tv_num2.visibility = View.VISIBLE
                tv_num2.text = date[i].toString()

            } else if (i == 2) {
                tv_num3.visibility = View.VISIBLE
                tv_num3.text = date[i].toString()

            } else if (i == 3) {
                tv_num4.visibility = View.VISIBLE
                tv_num4.text = date[i].toString()

            } else if (i == 4) {
                tv_num5.visibility = View.VISIBLE
                tv_num5.text = date[i].toString()
            }
        }

        //展示头像
        val query2 = UserModelManager().query(phoneStr)
        iv_left.loadCircleImage2(query2.headGirl)
        iv_right.loadCircleImage2(query2.headMan)

        // The sort mode is the stored label text. Only "按添加时间" uses creation-time order, and every
        // other value sorts by happen time. Both queries get the negated isComplete flag.
        if (userModel!!.sortType == "按添加时间") {
            eventList = EventModelManager().queryAll_CreateTime_iscomplete(phoneStr, !userModel!!.isComplete)
        } else {
            eventList = EventModelManager().queryAll_HappenTime_iscomplete(phoneStr, !userModel!!.isComplete)
        }

        // Moves the pinned event to index 0. A null id never matches, even when isTop is also
        // null. The break ends the loop right after the list is changed.
        for (i in eventList) {
            if (i.id != null && i.id == query2.isTop) {
                eventList.remove(i)
                eventList.add(0, i)
                break
            }
        }

        // The adapter gets the new list object, because eventList was replaced by the query
        // result.
        adapter!!.setData(eventList)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the reload, so each flagged visit triggers one refresh.
        if (needsReload) {
            needsReload = false
            refreshEvents()
        }
    }
}
