/*
 * Checks the rules under the calendar and event code, and a few views, by calling them directly
 * instead of through screens. It covers UserTool's month grids and milestone events,
 * StringConverter's text form of lists, EventModelManager's sort ids and filtered orders, user
 * inserts while the database is busy, ImgGetTool, LuckyNineView, ScrollTextView and
 * ProductTool.isUnlock. Event and user inserts finish after the call returns, so the helpers wait
 * on Backend.waitFor or join before they read rows back. Times are compared as epoch values, and
 * milestone completion is checked against the current time in seconds.
 */
package cn.calnolor.memory

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.bean.CalendarBean
import cn.calnolor.memory.bean.LuckyBean
import cn.calnolor.memory.bean.ProductBean
import cn.calnolor.memory.manager.EventModelManager
import cn.calnolor.memory.manager.StringConverter
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.manager.UserTool
import cn.calnolor.memory.model.EventModel
import cn.calnolor.memory.model.UserModel
import cn.calnolor.memory.self_view.LuckyNineView
import cn.calnolor.memory.self_view.ScrollTextView
import cn.calnolor.memory.tool.ImgGetTool
import cn.calnolor.memory.tool.ProductTool
import cn.calnolor.memory.tool.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.YearMonth

/**
 * The rules the event and calendar jobs rest on: UserTool, StringConverter, EventModelManager, ProductTool;
 * and those of the picture, lucky draw and tip views.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun monthGridsPadToWholeWeeksAcrossYearEndsAndLeapYears() {
        // Leap February 2024 runs Thursday to Thursday: four January cells before, two March cells after.
        val feb = UserTool.getMonth(2024, 2)
        // Weeks start on Sunday, so the grid is 4 leading + 29 + 2 trailing = 35 cells; index 4 +
        // 28 = 32 is 29 February. Only the month's own cells have status set.
        assertEquals(35, feb.size)
        assertEquals(listOf("28", "29", "30", "31"), feb.take(4).map { it.displayTime })
        assertEquals(epoch(2024, 1, 28), feb[0].time)
        assertEquals(29, feb.count { it.status })
        assertEquals(epoch(2024, 2, 29), feb[32].time)
        assertEquals(listOf("1", "2"), feb.takeLast(2).map { it.displayTime })
        assertEquals(epoch(2024, 3, 2), feb.last().time)
        assertEquals(28, UserTool.getMonth(2023, 2).count { it.status })

        // January's padding reaches back into last year, December's forward into the next.
        val jan = UserTool.getMonth(2024, 1)
        // January 2024 starts on Monday, so one December cell comes first, and it is marked out of
        // month.
        assertEquals(epoch(2023, 12, 31), jan[0].time)
        assertFalse(jan[0].status)
        val dec = UserTool.getMonth(2023, 12)
        // December 2023 starts on Friday: 5 November cells + 31 days = 36, padded with 6 January
        // cells to 42, so index 36 is 1 January 2024.
        assertEquals(42, dec.size)
        assertEquals(epoch(2023, 11, 26), dec[0].time)
        assertEquals(epoch(2024, 1, 1), dec[36].time)

        // February 2015 starts on a Sunday and ends on a Saturday: no padding at all.
        assertTrue(UserTool.getMonth(2015, 2).let { it.size == 28 && it.all(CalendarBean::status) })

        // getMonthAll gives last month's grid, then this month's.
        val now = YearMonth.now()
        val two = UserTool.getMonthAll()
        assertEquals(2, two.size)
        assertEquals(now.minusMonths(1).lengthOfMonth(), two[0].count { it.status })
        assertEquals(epoch(now.minusMonths(1).atDay(1)), two[0].first { it.status }.time)
        assertEquals(epoch(now.atEndOfMonth()), two[1].last { it.status }.time)
        // The string form shifts a year-month label by the given months across year ends; the
        // input "01" may be zero-padded, and the output month is not.
        assertEquals("2025年1月", UserTool.getMonthAll("2024年12月", 1))
        assertEquals("2023年12月", UserTool.getMonthAll("2024年01月", -1))
    }

    @Test
    fun milestonesWrapYearEndsRollLeapDaysAndAreUpdatedNotDuplicated() {
        // localUser stands for a user with an empty phone, which startOn writes to.
        localUser()
        startOn(2019, 12, 15)
        // Setting a start date creates six milestone events in the background, so the test waits
        // for all six.
        assertTrue(Backend.waitFor { events().size == 6 })
        // One month after 15 December 2019 crosses into 2020; half a year is six months, and
        // anniversaries add whole years.
        assertEquals(epoch(2020, 1, 15), happen("恋爱1个月"))
        assertEquals(epoch(2020, 6, 15), happen("恋爱半年"))
        assertEquals(epoch(2020, 12, 15), happen("恋爱1周年"))
        assertEquals(epoch(2021, 12, 15), happen("恋爱2周年"))
        assertEquals(epoch(2022, 12, 15), happen("恋爱3周年"))
        val now = System.currentTimeMillis() / 1000
        for (name in listOf("恋爱1个月", "恋爱半年", "恋爱1周年", "恋爱2周年")) {
            // For these four, isComplete is true exactly when the happen time is not later than
            // now.
            assertEquals(name, happen(name) <= now, event(name).isComplete)
        }
        assertFalse(event("恋爱3周年").isComplete)

        // A new start date on a leap day rewrites the same six rows; in a common year its anniversary
        // falls on 28 February.
        startOn(2024, 2, 29)
        // Still six rows: the old milestones are updated, not added again.
        assertEquals(6, events().size)
        assertEquals(epoch(2024, 3, 29), happen("恋爱1个月"))
        assertEquals(epoch(2024, 8, 29), happen("恋爱半年"))
        // A leap-day start's first anniversary falls on 28 February 2025, while eventTime keeps
        // the start date itself.
        assertEquals(epoch(2025, 2, 28), happen("恋爱1周年"))
        assertEquals(epoch(2024, 2, 29), event("恋爱1周年").eventTime)
    }

    @Test
    fun backgroundListsRoundTripThroughText() {
        val c = StringConverter()
        // Each element is followed by "><", so two elements give "a><b><" and an empty list gives
        // an empty list back.
        assertEquals("a><b><", c.convertToDatabaseValue(listOf("a", "b")))
        val back = c.convertToEntityProperty("a><b><")
        assertEquals(listOf("a", "b"), back)
        // add must not throw, so the list read back has to be mutable.
        back.add("c") // the wallpaper screen adds to the list it reads back
        assertEquals(emptyList<String>(), c.convertToEntityProperty(c.convertToDatabaseValue(emptyList())))
        assertNull(c.convertToDatabaseValue(null))
        assertNull(c.convertToEntityProperty(null))
    }

    @Test
    fun eventSortIdsCountPerPhoneAndOnlyFalseFiltersCompletion() {
        // created and happens are given apart, so the orders below show which field each query
        // sorts by.
        add("p", "A", created = 3, happens = 30, complete = true)
        add("p", "B", created = 1, happens = 20, complete = false)
        add("p", "C", created = 2, happens = 10, complete = false)
        add("q", "D", created = 4, happens = 40, complete = false)
        val m = EventModelManager()
        // Sort ids follow insert order within one phone (A, B, C get 1 to 3 though their creation
        // times are 3, 1, 2), and another phone starts again at 1.
        assertEquals(listOf("A" to 1, "B" to 2, "C" to 3), m.queryAll_phone("p").map { it.eventName to it.sortId })
        assertEquals(1, m.queryAll_phone("q").single().sortId)
        // The event list's other two orders (happen time unfiltered, creation time filtered) are in EventsTest.
        assertEquals(listOf("C", "B"), m.queryAll_HappenTime_iscomplete("p", false).map { it.eventName })
        assertEquals(listOf("B", "C", "A"), m.queryAll_CreateTime_iscomplete("p", true).map { it.eventName })

        // Back-to-back inserts, as a login copies the local events, still count each other.
        (1..6).map { m.insert(EventModel().apply { phone = "r"; eventName = "E$it" }) }.forEach { it.join() }
        assertEquals((1..6).toList(), m.queryAll_phone("r").map { it.sortId })

        // Back-to-back user inserts for one phone, made while the database is busy, store it once,
        // and no insert's thread fails.
        val failed = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(failed) { failed.add(e) } }
        try {
            val db = MyApp.instanceDelegate.getDaoSession().database
            // Holding a transaction open for 200 ms keeps the database busy while the six inserts
            // run.
            db.beginTransaction()
            repeat(6) { UserModelManager().insert(UserModel().apply { phone = "r" }) }
            Thread.sleep(200)
            db.endTransaction()
            // Once the transaction ends, the user shows up; the extra 300 ms lets the remaining
            // insert threads finish before failed is checked.
            assertTrue(Backend.waitFor { UserModelManager().query("r") != null })
            Thread.sleep(300)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), failed)
    }

    @Test
    fun captureIntentWithContentOutputResolvesWithoutItsOwnPathExtra() {
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://media/external/images/media/7"))
        assertNull(ImgGetTool().retrievePath(app, capture, null)) // no media row behind it here
    }

    @Test
    fun luckyWheelKeepsAListPassedAgain() {
        // Eight prizes at 12.5 each add up to 100.
        val prizes = (1..8).map { LuckyBean.DataBean().apply { id = it; name = "奖$it"; rate = 12.5 } }.toMutableList()
        val wheel = LuckyNineView(app)
        // Passing the same list object a second time must not empty it.
        wheel.setList(prizes)
        wheel.setList(prizes)
        assertEquals(8, prizes.size)
        wheel.computeWinIndex() // reads the kept list
    }

    @Test
    fun scrollingTipsStopWithTheirScreen() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tips = ScrollTextView(a)
        a.setContentView(tips)
        tips.setList(listOf("a", "b"))
        // startScroll posts scrollRunnable on messageHandler; removing the view from its window
        // must take that callback off again.
        tips.startScroll()
        assertTrue(tips.messageHandler.hasCallbacks(tips.scrollRunnable))
        (tips.parent as ViewGroup).removeView(tips)
        assertFalse(tips.messageHandler.hasCallbacks(tips.scrollRunnable))
    }

    @Test
    fun productUnlocksMatchWholeIdsOfThisPhoneOnly() {
        SPUtils.putData("phone", "13800000001")
        // Unlocked ids are kept per phone in a string such as "#12#".
        SPUtils.putData("unlock_all_id13800000001", "#12#", "key")
        val tool = ProductTool {}
        // isUnlock is true while a product is locked and its id is not in this phone's string. Ids
        // match whole, so 1 and 2 do not match inside #12#, and a product that is not locked gives
        // false.
        assertFalse(tool.isUnlock(product(12, locked = true)))
        assertTrue(tool.isUnlock(product(1, locked = true)))
        assertTrue(tool.isUnlock(product(2, locked = true)))
        assertFalse(tool.isUnlock(product(5, locked = false)))
        SPUtils.putData("phone", "13800000002")
        // Another phone has no stored string, so product 12 counts as locked again.
        assertTrue(tool.isUnlock(product(12, locked = true)))
    }

    private fun happen(name: String) = event(name).happenTime
    private fun epoch(y: Int, m: Int, d: Int) = epoch(LocalDate.of(y, m, d))

    /** What UserInfoActivity's save does: store the start date, then subStartEvent. */
    private fun startOn(y: Int, m: Int, d: Int) {
        // Works on the user with an empty phone, the one localUser set up, and rewrites its
        // milestones from the new start date.
        val user = UserModelManager().query("")
        user.startTime = epoch(y, m, d)
        UserModelManager().update(user)
        UserTool.subStartEvent("")
    }

    private fun add(phone: String, name: String, created: Long, happens: Long, complete: Boolean) {
        // Waiting for the count to grow by one after each insert keeps the rows in call order,
        // which the sort-id checks rely on; eventTime is set to the creation time.
        val before = EventModelManager().queryAll_phone(phone).size
        EventModelManager().insert(EventModel().apply {
            this.phone = phone; eventName = name; createTime = created; eventTime = created; happenTime = happens
            isComplete = complete
        })
        assertTrue(Backend.waitFor { EventModelManager().queryAll_phone(phone).size == before + 1 })
    }

    private fun product(id: Int, locked: Boolean) = ProductBean.DataBean().apply {
        this.id = id
        // is_lock is 1 for a locked product and 0 for an open one.
        is_lock = if (locked) 1 else 0
    }
}
