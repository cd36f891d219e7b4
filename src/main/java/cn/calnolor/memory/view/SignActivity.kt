/*
 * Shows a sign-in calendar, one month per page of a horizontal pager, with a reward list below it
 * and the user's consecutive sign-in count, and lets the user sign in once a day. initData builds
 * the pager and reward list, then loads user info. Binding the first page loads the current
 * month's sign list, and each page change loads the list for the month now shown. getSignInfo
 * marks sign days through weekAdapter, which points at the grid of the page in view, and sets
 * signedToday, which gates the sign button. A successful sign-in reloads the calendar, user info
 * and rewards.
 */
package cn.calnolor.memory.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.CalendarBean
import cn.calnolor.memory.bean.SignBottomBean
import cn.calnolor.memory.manager.UserTool
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.tool.RecyclerViewTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.dp2px
import cn.calnolor.memory.tool.csj.RewardTool
import frame.app.ui.base.CommonAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import unnamed.ResultObserver

class SignActivity : BaseActivity() {
    //获取布局的id
    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    /**
     * Grid adapter of the page in view. setViewpageAdapter assigns it only when the bound page
     * index equals currentPage, and getSignInfo writes sign marks only through it.
     */
    private var weekAdapter: CommonAdapter<CalendarBean>? = null
    private var pagerAdapter: CommonAdapter<List<CalendarBean>>? = null
    /**
     * Index of the last page handled by onPageSelected. The gap between it and the newly selected
     * position is the month offset applied to the title.
     */
    private var currentPage = 0 // 用来记录当前页
    private var bottomAdapter: CommonAdapter<SignBottomBean.DataBean>? = null
    /**
     * One list of day cells per month. The pager starts at months.size / 2, so 13 months start on
     * page 6.
     */
    private var months: List<List<CalendarBean>> = ArrayList()

    /**
     * Empty until getSignReward first succeeds, then replaced wholesale on every success.
     */
    private var bottomData: List<SignBottomBean.DataBean> = ArrayList()

    private var signedToday = false


    /**
     * Month key sent to getSignMonth. It stays empty until the first page binds, which is what
     * lets setViewpageAdapter load today's month exactly once.
     */
    private var currentMonth: String = ""


    override fun initData() {
        super.initData()

        // onPageSelected reads this text back and shifts it by the page offset, so the title
        // follows the pager only relative to this starting text.
        findViewById<TextView>(R.id.tv_time_sign).text = UserTool.getMonthAll("", 1)

        setVp()

        // 默认iv_sign_1显示，iv_sign_2隐藏
        findViewById<ImageView>(R.id.iv_sign_1).visibility = View.VISIBLE
        // The pager starts on the middle page, so only the previous-month button is shown;
        // onPageSelected keeps that rule on every page except 0.
        findViewById<ImageView>(R.id.iv_sign_2).visibility = View.INVISIBLE

        // 左右按钮切换月份
        findViewById<ImageView>(R.id.iv_sign_1).clickWithTrigger {
            // Only moves the pager; currentPage, the title and the sign list are updated
            // afterwards in onPageSelected.
            findViewById<ViewPager2>(R.id.vp_sign).currentItem = currentPage - 1
        }

        findViewById<ImageView>(R.id.iv_sign_2).clickWithTrigger {
            findViewById<ViewPager2>(R.id.vp_sign).currentItem = currentPage + 1
        }

        // Runs before any network response can reach the main thread, so bottomAdapter is already
        // set when getBottomInfo's callback dereferences it.
        setBottom()

        // 加载用户信息
        getUserInfo()


        // 点击签到事件
        findViewById<TextView>(R.id.tv_sign_s).clickWithTrigger {
            if (!signedToday) {
                // Check if CSJ switch is enabled
                val isSwitch = SPUtils.getData("csj_switch", 1, "key")
                if (isSwitch == 1) {
                    RewardTool.startReward(activity)
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onClick(code: Int) {
                            // goSign runs only for callback codes 4 and 5, while callback_status
                            // is reset to 0 on every callback whatever the code.
                            if (code == 5 || code == 4) {
                                goSign() // Call goSign after the reward callback
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    })
                } else {
                    goSign() // Directly sign in if CSJ switch is disabled
                }
            } else {
                // Reached only after a sign list containing today's date has arrived for some
                // month.
                Toast.makeText(this, "今天已签到", Toast.LENGTH_SHORT).show()
            }
        }


        // 点击抽奖事件
        findViewById<LinearLayout>(R.id.ll_choujiang).clickWithTrigger {
            // Opens the lucky draw and closes this screen, so returning does not come back here.
            startActivity<LuckyActivity>()
            finish()
        }
    }


    // 加载签到底部信息
    fun getBottomInfo() {
        // Errors are ignored, and a non-200 code leaves the current reward list as it is.
        RetrofitUtil.retrofitService.getSignReward()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultObserver({
                    if (it.code == 200) {
                        val data = it.data
                        if (data != null) {
                            bottomData = data
                            bottomAdapter!!.setData(bottomData)
                        }
                    }
                }, { msg ->
                })
            )
    }

    // 加载签到日历信息
    fun getSignInfo(string: String) {
        RetrofitUtil.retrofitService.getSignMonth(string)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultObserver({
                    if (it.code == 200) {
                        val signedDates =
                            it.data // 获取签到日期列表 (格式 "yyyy-MM-dd")
                        if (signedDates != null) {
                            // weekAdapter holds the calendar of the shown page: setViewpageAdapter
                            // hands it only the current page's adapter.
                            weekAdapter?.run {
                                // If no page has been bound yet, weekAdapter is null and the
                                // response is dropped.
                                val signList = getData()
                                for (bean in signList) {
                                    val convertedTimestamp =
                                        TimeTool().timestampToTime2(bean.time.toString(), "yyyy-MM-dd")
                                    bean.run {
                                        // Cells missing from the list are set to false, so a mark
                                        // left from an earlier list is cleared.
                                        isSign =
                                            signedDates.contains(convertedTimestamp)
                                    }
                                }

                                notifyDataSetChanged() // 刷新签到日历

                                val currentDate = TimeTool().timestampToTime2(
                                    (System.currentTimeMillis() / 1000).toString(), "yyyy-MM-dd"
                                )
                                // This is the only place signedToday is set. Until a sign list
                                // arrives it stays false, so a tap on tv_sign_s goes ahead; once
                                // true, another month's list leaves it true.
                                signedToday = signedToday || signedDates.contains(currentDate)

                            }
                        }
                    }
                }, { msg ->
                })
            )

        // Runs right after subscribing, not after the sign list arrives, so every month change
        // also reloads the reward list.
        getBottomInfo() // 继续加载底部信息
    }

    // 加载用户信息并更新UI
    fun getUserInfo() {

        RetrofitUtil.retrofitService.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultObserver({
                    // This endpoint reports success as 0, unlike the other calls here, which use
                    // 200; on any other code its message is shown in a long toast.
                    if (it.code == 0) {
                        val data = it.data

                        val signDays = data.sign_days

                        findViewById<TextView>(R.id.tv_sign_top_dayas).text = "您已经连续签到 $signDays 天"

                    } else {
                        val msg = it.msg
                        SPUtils.toastLong(msg)
                    }
                }, { msg ->
                })
            )
    }

    fun goSign() {
        RetrofitUtil.retrofitService.signIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultObserver({
                    if (it.code == 200) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        // Reloads the month on screen, which may not be today's month; signedToday
                        // only turns true once a loaded list contains today's date.
                        getSignInfo(currentMonth) // 刷新当前月的签到日历
                        getUserInfo() // 刷新用户信息
                        // getSignInfo above already calls getBottomInfo, so a sign-in sends two
                        // reward requests.
                        getBottomInfo() // 刷新底部信息
                    }
                }, { msg ->
                })
            )
    }


    /**
     * 设置月份切换的 ViewPager2
     */
    fun setVp() {
        // The !! throws if UserTool.getMonthAll() returns null.
        months = UserTool.getMonthAll()!! // 获取所有月份数据

        pagerAdapter = CommonAdapter(
            this,
            R.layout.vp_sign,
            months,
            ({ view, i, item ->
                setViewpageAdapter(view, i, item)  // 为每一个月份展示相应的签到日历
            })
        )

        findViewById<ViewPager2>(R.id.vp_sign).apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            adapter = pagerAdapter
            offscreenPageLimit = 1  // 预加载前后页面
            currentItem = months.size / 2 // 默认显示中间月份

            // Must equal the starting item so that the first page change gives an offset of plus
            // or minus one.
            currentPage = months.size / 2  // 正确记录中间页为当前页
        }

        findViewById<ViewPager2>(R.id.vp_sign).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The rebind runs on a later layout pass, after currentPage is set below, so
                // setViewpageAdapter points weekAdapter at this page's grid for the sign list
                // requested below.
                pagerAdapter!!.notifyItemChanged(position)

                adjustPagerHeight(position, findViewById<ViewPager2>(R.id.vp_sign))

                // 根据滑动的页码计算偏移量
                val offset = position - currentPage
                val currentTime = findViewById<TextView>(R.id.tv_time_sign).text.toString()
                // Going from page 6 to page 7 gives an offset of 1, shifting the title one month
                // forward; a jump of several pages shifts it by that many months.
                val newTime = UserTool.getMonthAll(currentTime, offset)

                // 更新 TextView 显示的日期
                findViewById<TextView>(R.id.tv_time_sign).text = newTime

                // A title of the form Y年M月 becomes Y-M, the key that getSignMonth receives.
                currentMonth = newTime.replace("年", "-").replace("月", "")

                // 加载新月份的签到信息
                getSignInfo(currentMonth)

// 更新 currentPage 为当前滑动到的页面索引
                currentPage = position

                // 更新按钮显示逻辑
                if (currentPage == 0) {
                    // 当前是第一个月，隐藏 iv_sign_1，显示 iv_sign_2
                    findViewById<ImageView>(R.id.iv_sign_1).visibility = View.INVISIBLE
                    // Page 0 shows only the next button, and every other page, the last one
                    // included, shows only the previous button.
                    findViewById<ImageView>(R.id.iv_sign_2).visibility = View.VISIBLE
                } else {
                    // 其他情况，显示 iv_sign_1，隐藏 iv_sign_2
                    findViewById<ImageView>(R.id.iv_sign_1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_sign_2).visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * 根据月份格子数动态调整 ViewPager2 高度
     */
    private fun adjustPagerHeight(position: Int, viewPager: ViewPager2) {
        // 42 cells make six rows of seven and get the taller 330dp page; any other count uses
        // 275dp.
        val size = months[position].size // 42格即六行

        val defaultHeight = dp2px(this, 275)
        val height = if (size == 42) {
            dp2px(this, 330)
        } else {
            defaultHeight
        }

        // 更新 ViewPager2 的高度
        val layoutParams = viewPager.layoutParams
        layoutParams.height = height
        // Reassigning layoutParams is what makes the new height take effect.
        viewPager.layoutParams = layoutParams
    }


    /**
     * 为每个月份绑定签到数据
     */
    private fun setViewpageAdapter(view: View, i: Int, list: List<CalendarBean>) {
        // The cast throws if rv_month is not a RecyclerView.
        val rvMonth = view.findViewById<View>(R.id.rv_month) as RecyclerView
        val monthAdapter = CommonAdapter(
            this, R.layout.item_sign, list, ({ v, index, item ->

                val tvtime = v.findViewById<TextView>(R.id.tv_time)
                tvtime.text = item.displayTime
                // Cells with isStatus false are hidden and disabled, so only cells with isStatus
                // true are shown and clickable.
                if (item.isStatus) {
                    tvtime.visibility = View.VISIBLE
                } else {
                    tvtime.visibility = View.GONE
                }
                // The selected state is how a signed day is drawn.
                tvtime.isSelected = item.isSign
                tvtime.isEnabled = item.isStatus

                tvtime.clickWithTrigger {

                }
            })
        )
        // Seven cells per row, matching the six-row count of 42 used in adjustPagerHeight.
        RecyclerViewTool.setAdapterRv3(monthAdapter, activity, rvMonth, 7)
        // Neighbouring months bound for the offscreen limit keep their own calendar, so the sign
        // list marks the shown month.
        if (i == currentPage) weekAdapter = monthAdapter

        // Only the first bind loads a month here, using today's month; after that, onPageSelected
        // loads each month when its page is selected.
        if (currentMonth.isEmpty()) {
            currentMonth =
                TimeTool().timestampToTime2((System.currentTimeMillis() / 1000).toString(), "yyyy-MM") ?: ""

            getSignInfo(currentMonth)

        }
    }


    // 设置底部签到奖励列表
    fun setBottom() {
        // Empty at setup; getBottomInfo later swaps in the server list through setData.
        val e = bottomData

        bottomAdapter =
            (CommonAdapter(this ,
                R.layout.item_sign_i ,
                e ,
                { view , i , item ->
                    val itemtv1 = view.findViewById<TextView>(R.id.tv_sign_title)
                    val itemtv2 = view.findViewById<TextView>(R.id.tv_sign_title2)
                    val itemtv3 = view.findViewById<TextView>(R.id.tv_sign_pic)
                    itemtv1.text = item.days
                    itemtv2.text = item.reward
                    // Any nonzero is_get counts as reached and shows the completed text.
                    itemtv3.isSelected = item.is_get != 0
                    if (itemtv3.isSelected) {
                        itemtv3.text = "已完成"
                    } else {
                        itemtv3.text = "未达成"
                    }

                }))
        RecyclerViewTool.setAdapterRv4(
            bottomAdapter , activity , findViewById(R.id.rv_sign_bottom) ,
        )
    }
}
