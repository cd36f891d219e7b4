/*
 * Builds calendar grids and keeps per-phone user profiles and event records in storage. getMonth
 * fills a list of CalendarBean covering whole Sunday-to-Saturday weeks around one month, and
 * getMonthAll() runs it for the previous and current month. addNewUser either moves the data
 * stored under an empty phone onto a real phone or creates a default profile plus a seed event.
 * subStartEvent derives milestone dates from the user's startTime and upserts them by name through
 * subUpdateNewEvent, which relies on the event name to find earlier copies.
 */
package cn.calnolor.memory.manager

import cn.calnolor.memory.R
import cn.calnolor.memory.bean.CalendarBean
import cn.calnolor.memory.model.EventModel
import cn.calnolor.memory.model.UserModel
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import java.util.Calendar

object UserTool {
    fun getMonthAll(): MutableList<MutableList<CalendarBean>> {
        val nowTime = System.currentTimeMillis()
        var year = TimeTool().timestampToTime(nowTime.toString(), "yyyy")!!.toInt()
        var month = TimeTool().timestampToTime(nowTime.toString(), "MM")!!.toInt()
        var list = mutableListOf<MutableList<CalendarBean>>()
        // Zero-based month index of the month before the current one, so the two loop passes give
        // the previous and current month. For example, January 2024 gives 2024*12+1-2 = 24287,
        // which is 2023 and 24287%12+1 = 12, so December 2023 and then January 2024.
        var nowMonth = year * 12 + month - 2
        for (i in 1..2) {
            var list1 = getMonth(nowMonth / 12, nowMonth % 12 + 1)
            list.add(list1)
            nowMonth++
        }
        return list
    }

    //获取月的数量和时间
    fun getMonth(year: Int, month: Int): MutableList<CalendarBean> {
        // Days are appended in display order: the trailing days of the previous month, then every
        // day of this month, then the leading days of the next month, until the last week is full.
        var list = mutableListOf<CalendarBean>()
        //当前月的天数
        var nowMonth = TimeTool().getTimeByMonth(year, month)//当前月一共多少天
        var mouth0 = month
        var year0 = year
        year0 = if (mouth0 == 1) year0 - 1 else year0//上月是否在上一年
        mouth0 = if (mouth0 == 1) 12 else mouth0 - 1//上个月是几月
        //上个月天数
        var lastMonth = TimeTool().getTimeByMonth(year0, mouth0)
        //获取当前月第一天是星期几
        var nowMonthStart = TimeTool().getTimeByWeek(year.toString() + "年" + month.toString() + "月" + 1)
        var nowMonthEnd = TimeTool().getTimeByWeek(year.toString() + "年" + month.toString() + "月" + nowMonth.toString())
        var weekNum = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        // Week indexes start at Sunday = 0, so a start index of N means N cells before day 1 and
        // an end index of 6 means the month already ends on a Saturday.
        val nowMonthStartDay = weekNum.indexOf(nowMonthStart)
        val nowMonthEndDay = weekNum.indexOf(nowMonthEnd)
        if (nowMonthStartDay > 0) {
            for (i in 0..nowMonthStartDay - 1) {
                var calendarBean = CalendarBean()
                // Counts back from the previous month's length. For a month starting on Wednesday
                // (index 3) after a 30-day month, this yields 28, 29 and 30.
                var day = lastMonth - nowMonthStartDay + 1 + i
                calendarBean.displayTime = day.toString()
                var createTime = year0.toString() + "年" + mouth0.toString() + "月" + day
                calendarBean.time = TimeTool().getTimestamp(createTime, "yyyy年MM月dd")!!.toLong()
                // status is false for padding days from neighbouring months and true only for days
                // of the requested month.
                calendarBean.status = false
                list.add(calendarBean)
            }
        }
        for (i in 0..nowMonth - 1) {
            var calendarBean = CalendarBean()
            var day = i + 1
            calendarBean.displayTime = day.toString()
            var createTime = year.toString() + "年" + month.toString() + "月" + day
            calendarBean.time = TimeTool().getTimestamp(createTime, "yyyy年MM月dd")!!.toLong()
            calendarBean.status = true
            list.add(calendarBean)
        }
        if (nowMonthEndDay != 6) {
            var year0 = year
            var mouth0 = month
            year0 = if (mouth0 == 12) year0 + 1 else year0//下月是否在下一年
            mouth0 = if (mouth0 == 12) 1 else mouth0 + 1//下个月是几月
            // Cells needed to reach Saturday. A month ending on Thursday (index 4) gets 6-4 = 2
            // days, the 1st and 2nd of the next month.
            var day = 6 - nowMonthEndDay
            for (i in 0..day - 1) {
                var calendarBean = CalendarBean()
                var dayTime = (i + 1)
                calendarBean.displayTime = dayTime.toString()
                var createTime = year0.toString() + "年" + mouth0.toString() + "月" + dayTime

                calendarBean.time = TimeTool().getTimestamp(createTime, "yyyy年MM月dd")!!.toLong()

                calendarBean.status = false
                list.add(calendarBean)
            }
        }
        return list
    }

    /**
     * Shifts a "yyyy年M月" label by index months, or returns the current month's label when time is
     * empty.
     */
    fun getMonthAll(time: String, index: Int): String {
        if (time.isEmpty()) {
            var nowTime = System.currentTimeMillis()
            var monthTime = TimeTool().timestampToTime(nowTime.toString(), "yyyy年MM月")
            return monthTime!!
        } else {
            var nowYear = time.substring(0, 4).toInt()
            // Dropping "月" and the first five characters, the four-digit year and "年", leaves only
            // the month number, so both "2024年1月" and "2024年01月" parse.
            var nowMonth = time.replace("月", "").substring(5).toInt()
            // Same zero-based month arithmetic as above. For "2024年1月" with index -1, space =
            // 24287, giving "2023年12月".
            var space = nowYear * 12 + nowMonth - 1 + index
            var newYear = space / 12
            var Month = space % 12 + 1
            return "" + newYear + "年" + Month + "月"
        }
    }

    fun getUseerBean(phone: String): UserModel {
        var user = UserModelManager().query(phone)
        return user
    }

    fun addNewUser(phone: String) {
        // The phone saved in preferences marks an existing logged-in account. An empty or missing
        // value together with a non-empty phone sends the call to dealNewData instead of creating
        // a default profile.
        var defPhone = SPUtils.getData("phone", "", "key") as String?


//        如果沒有有效登錄用戶存在
        if (defPhone.isNullOrEmpty() && !phone.isEmpty()) {
            dealNewData(phone)
            return
        }
        // Default profile: six background drawables, default avatars and nicknames, sorting by
        // occurrence time, and isTop of -1.
        var userModel = UserModel()
        userModel.phone = phone
        var bgList = arrayListOf<String>()
        bgList.add(R.drawable.bg_1.toString())
        bgList.add(R.drawable.bg_2.toString())
        bgList.add(R.drawable.bg_3.toString())
        bgList.add(R.drawable.bg_4.toString())
        bgList.add(R.drawable.bg_5.toString())
        bgList.add(R.drawable.bg_6.toString())
        userModel.bgList = bgList
        R.drawable.user.toString()
        userModel.headMan = R.drawable.man.toString()
        userModel.headGirl = R.drawable.woman.toString()
        userModel.nameGirl = "昵称1"
        userModel.nameMan = "昵称2"
        userModel.displayBg = R.drawable.bg_1.toString()
        userModel.sortType = "按发生时间"
        userModel.isTop = -1L
        UserModelManager().insert(userModel)

        // Seeds a first event only if this phone has no events yet.
        subEvent(phone)
    }

    //    如果沒有登錄的用戶,賬號已登錄.則拷備數據改成新的賬號
    private fun dealNewData(phone: String) {
        // Profile and events stored under the empty phone are used as the source. They are copied
        // to the new phone, and this method does not delete the source records.
        var userModel = UserModelManager().query("")
        var newUser = UserModel()
        newUser.phone = phone
        newUser.bgList = userModel.bgList
        newUser.displayBg = userModel.displayBg
        newUser.headGirl = userModel.headGirl
        newUser.headMan = userModel.headMan
        newUser.nameMan = userModel.nameMan
        newUser.nameGirl = userModel.nameGirl
        newUser.sortType = userModel.sortType
        newUser.isTop = userModel.isTop
        newUser.startTime = userModel.startTime
        newUser.isComplete = userModel.isComplete
        UserModelManager().insert(newUser)

        var eventList = EventModelManager().queryAll_phone("")
        if (!eventList.isNullOrEmpty() && eventList.size > 0) {
            // Each event is copied field by field into a new EventModel rather than reassigned, so
            // the originals stay stored under the empty phone.
            for (i in eventList) {
                var eventModel = EventModel()
                eventModel.phone = phone
                eventModel.createTime = i.createTime
                eventModel.eventName = i.eventName
                eventModel.eventTime = i.eventTime
                eventModel.happenTime = i.happenTime
                eventModel.sortId = i.sortId
                eventModel.isAdd1 = i.isAdd1
                eventModel.isComplete = i.isComplete
                eventModel.theme = i.theme
                EventModelManager().insert(eventModel)
            }
        }

    }

    //    给新用戶添加基础数据
    private fun subEvent(phone: String) {
        var event = EventModelManager().queryAll_phone(phone)
        // Any existing event for this phone skips the seed, so repeated calls add at most one.
        if (!event.isNullOrEmpty() && event.size != 0) return
        var cp = EventModel()
        cp.isComplete = false
        // nowTime is in seconds, and the parsed date is compared against it, so getTimestamp's
        // result is used on the same seconds scale.
        var nowTime = System.currentTimeMillis() / 1000
        var year = TimeTool().timestampToTime2(nowTime.toString(), "yyyy")
        var cpTime = TimeTool().getTimestamp(year + "-" + 2 + "-" + 14, "yyyy-MM-dd")
        // If 14 February of this year has already passed, next year's date is used. A call in June
        // 2024 yields 2025-02-14.
        if (cpTime!!.toLong() < nowTime) {
            cpTime = TimeTool().getTimestamp((year!!.toInt() + 1).toString() + "-" + 2 + "-" + 14, "yyyy-MM-dd")
        }
        cp.createTime = nowTime
        cp.happenTime = cpTime!!.toLong()
        cp.eventTime = cpTime.toLong()
        cp.eventName = "情人节"
        cp.phone = phone
        cp.theme = (R.drawable.bg_1).toString()
        EventModelManager().insert(cp)

    }

    fun subNewEvent(model: EventModel) {
        // These four milestone names are kept by subStartEvent from the start date, so they are
        // not rolled forward here.
        if (model.eventName == "恋爱1个月" || model.eventName == "恋爱半年" ||
            model.eventName == "恋爱1周年" || model.eventName == "恋爱2周年"
        ) return
        var newModel = EventModel()
        newModel.eventName = model.eventName
        newModel.eventTime = model.eventTime
        newModel.theme = model.theme
        newModel.phone = model.phone
        // The copy recurs on the month and day of the original happenTime. It falls in the current
        // year, or in the next year if that date is already before nowTime.
        var nowTime = TimeTool().getNoHourTime(System.currentTimeMillis() / 1000)
        var happenTime = model.happenTime

        var nowYear = TimeTool().timestampToTime2(nowTime.toString(), "yyyy")!!.toInt()
        var newMonth = TimeTool().timestampToTime2(happenTime.toString(), "MM-dd")
        var timeStamp = TimeTool().getTimestamp(nowYear.toString() + "-" + newMonth, "yyyy-MM-dd")!!.toLong()
        if (timeStamp < nowTime) {
            timeStamp = TimeTool().getTimestamp((nowYear + 1).toString() + "-" + newMonth, "yyyy-MM-dd")!!.toLong()
        }
        newModel.happenTime = timeStamp

        // Anniversary names are renumbered from elapsed 365-day years, using integer division.
        // From eventTime 2021-05-01 to happenTime 2025-05-01 is 1461 days, 1461/365 truncates to
        // 4, so the name becomes "恋爱4周年".
        if (model.eventName.contains("恋爱") && model.eventName.contains("周年")) {
            newModel.eventName = "恋爱${(newModel.happenTime - newModel.eventTime) / 31536000}周年"
        }
        newModel.isComplete = false
        newModel.createTime = nowTime
        EventModelManager().insert(newModel)
    }

    //    给恋爱日添加基础数据
    fun subStartEvent(phone: String?) {
        // All five milestones take their year, month and day from the user's startTime. Each goes
        // through subUpdateNewEvent, so calling this again after startTime changes updates the
        // stored events instead of duplicating them.
        var userModel = UserModelManager().query(phone)
        var startTime = userModel.startTime
        var month = TimeTool().timestampToTime2(startTime.toString(), "MM")!!.toInt()
        var year = TimeTool().timestampToTime2(startTime.toString(), "yyyy")!!.toInt()
        var day = TimeTool().timestampToTime2(startTime.toString(), "dd")

        //        基础数据
        var eventModel1 = EventModel()
        var nowTime = System.currentTimeMillis() / 1000
//        恋爱1个月
        var mo = month + 1
        // A month of 13 wraps to January of the next year.
        var re2Year = if (mo == 13) year + 1 else year
        var mo2 = if (mo == 13) 1 else mo
        var oneMonthTime = TimeTool().getTimestamp(re2Year.toString() + "-" + mo2 + "-" + dayIn(re2Year, mo2, day), "yyyy-MM-dd")
        eventModel1.createTime = nowTime
        eventModel1.eventTime = startTime
        eventModel1.happenTime = oneMonthTime!!.toLong()
        // Milestones already reached are marked complete at creation.
        eventModel1.isComplete = eventModel1.happenTime <= nowTime
        eventModel1.eventName = "恋爱1个月"
        eventModel1.phone = phone
        eventModel1.theme = R.drawable.bg_1.toString()
        subUpdateNewEvent(eventModel1)

//            恋爱半年
        var eventModel2 = EventModel()
        var nowTime2 = System.currentTimeMillis() / 1000
        var mo2y = 6 + month

        // Adding six months past December wraps into the next year. A start in August (8+6=14)
        // gives February of year+1, and with day 31 dayIn clamps it to 28 or 29.
        var halfYearYear = if (mo2y > 12) {
            mo2y = mo2y - 12
            year + 1
        } else {
            year
        }
        var halfYearTime = TimeTool().getTimestamp(halfYearYear.toString() + "-" + mo2y + "-" + dayIn(halfYearYear, mo2y, day), "yyyy-MM-dd")
        eventModel2.createTime = nowTime2
        eventModel2.eventTime = startTime
        eventModel2.happenTime = halfYearTime!!.toLong()
        eventModel2.isComplete = eventModel2.happenTime <= nowTime2
        eventModel2.eventName = "恋爱半年"
        eventModel2.phone = phone
        eventModel2.theme = R.drawable.bg_1.toString()
        subUpdateNewEvent(eventModel2)

//            恋爱1周年
        var eventModel3 = EventModel()
        eventModel3.isComplete = false
        var nowTime3 = System.currentTimeMillis() / 1000
        // Yearly milestones keep the start month and clamp the day the same way, so a 29 February
        // start lands on 28 February in non-leap years.
        var oneYearTime = TimeTool().getTimestamp((year + 1).toString() + "-" + month + "-" + dayIn(year + 1, month, day), "yyyy-MM-dd")
        eventModel3.createTime = nowTime3
        eventModel3.eventTime = startTime
        eventModel3.happenTime = oneYearTime!!.toLong()
        eventModel3.isComplete = eventModel3.happenTime <= nowTime3
        eventModel3.eventName = "恋爱1周年"
        eventModel3.phone = phone
        eventModel3.theme = R.drawable.bg_1.toString()
        subUpdateNewEvent(eventModel3)

//            恋爱2周年
        var eventModel4 = EventModel()
        eventModel4.isComplete = false
        var nowTime4 = System.currentTimeMillis() / 1000
        var twoYearsTime = TimeTool().getTimestamp((year + 2).toString() + "-" + month + "-" + dayIn(year + 2, month, day), "yyyy-MM-dd")
        eventModel4.createTime = nowTime4
        eventModel4.eventTime = startTime
        eventModel4.happenTime = twoYearsTime!!.toLong()
        eventModel4.isComplete = eventModel4.happenTime <= nowTime4
        eventModel4.eventName = "恋爱2周年"
        eventModel4.phone = phone
        eventModel4.theme = R.drawable.bg_1.toString()
        subUpdateNewEvent(eventModel4)

//            恋爱3周年
        var eventModel5 = EventModel()
        eventModel5.isComplete = false
        var nowTime5 = System.currentTimeMillis() / 1000
        var threeYearsTime = TimeTool().getTimestamp((year + 3).toString() + "-" + month + "-" + dayIn(year + 3, month, day), "yyyy-MM-dd")
        eventModel5.createTime = nowTime5
        eventModel5.eventTime = startTime
        eventModel5.happenTime = threeYearsTime!!.toLong()
        // Unlike the other milestones, the third anniversary is stored as not complete whatever
        // its date.
        eventModel5.isComplete = false
        eventModel5.eventName = "恋爱3周年"
        eventModel5.phone = phone
        eventModel5.theme = R.drawable.bg_1.toString()
        subUpdateNewEvent(eventModel5)
    }

    /**
     * The start date's [day], or the last day of [month] in [year] where that month is shorter, so
     * a milestone of 31 January falls on the last day of February, not in March.
     */
    private fun dayIn(year: Int, month: Int, day: String?): Int {
        val calendar = Calendar.getInstance()
        // clear() resets the fields filled from the current time by getInstance, so
        // getActualMaximum depends only on the year and month set next, where Calendar months are
        // zero-based.
        calendar.clear()
        calendar.set(year, month - 1, 1)
        return minOf(day!!.toInt(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
    }

    fun subUpdateNewEvent(event: EventModel) {
        // Events are matched by phone and exact name, so renaming a milestone elsewhere stops it
        // being updated here.
        var sameNameEvents = EventModelManager().queryPhone_EventName(event.phone, event.eventName)
        // With no match the event is inserted as a new record. Otherwise every match is
        // overwritten in place.
        if (sameNameEvents.isNullOrEmpty() || sameNameEvents.size <= 0) {
            EventModelManager().insert(event)
        } else {
            for (i in sameNameEvents) {
                // Only completion, dates, name and createTime are copied. theme, sortId and the
                // other fields of the stored record keep their values.
                i.isComplete = event.isComplete
                i.happenTime = event.happenTime
                i.eventName = event.eventName
                i.eventTime = event.eventTime
                i.createTime = event.createTime
                EventModelManager().update(i)
            }
        }
    }
}
