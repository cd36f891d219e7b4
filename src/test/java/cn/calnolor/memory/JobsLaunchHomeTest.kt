package cn.calnolor.memory

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.calnolor.memory.manager.EventModelManager
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.manager.UserTool
import cn.calnolor.memory.net.ChatView
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.self_view.WheelView
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.time.TimeWheelView
import cn.calnolor.memory.view.DressUp2Activity
import cn.calnolor.memory.view.LoginPhone2Activity
import cn.calnolor.memory.view.LoginPhoneActivity
import cn.calnolor.memory.view.MainActivity
import cn.calnolor.memory.view.MeFragment
import cn.calnolor.memory.view.StartActivity
import cn.calnolor.memory.view.UserInfoActivity
import cn.calnolor.memory.view.VIPActivity
import cn.calnolor.memory.view.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Jobs 1-4, 13 and 14 (launch, first profile, main tabs, home, me tab, dress up) and their rules. */
@RunWith(RobolectricTestRunner::class)
class JobsLaunchHomeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Backend.server
    }

    private fun next(): Intent? = shadowOf(app).nextStartedActivity

    private fun nextIs(cls: Class<out Activity>) = assertEquals(cls.name, next()?.component?.className)

    // The click filter drops a second click on one view within 500 ms.
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)!!

    /** The local user the launcher creates, optionally with a start date and its milestones. */
    private fun localUser(startTime: Long = 0L) {
        UserTool.addNewUser("")
        assertTrue(Backend.waitFor { UserModelManager().query("") != null })
        if (startTime != 0L) {
            val user = UserModelManager().query("")
            user.startTime = startTime
            UserModelManager().update(user)
            UserTool.subStartEvent("")
            assertTrue(Backend.waitFor { EventModelManager().queryAll_phone("").size == 6 })
        }
    }

    /** Logs phone in through the two login screens, with the code the stand-in sent. */
    private fun logIn(phone: String) {
        val login = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        login.view<EditText>(R.id.ed_phone).setText(phone)
        login.view<View>(R.id.iv_check).performClick()
        login.view<View>(R.id.tv_code).performClick()
        var verify: Intent? = null
        assertTrue(Backend.waitFor { verify = next(); verify != null })
        val screen = Robolectric.buildActivity(LoginPhone2Activity::class.java, verify).setup().get()
        (screen.view<ViewGroup>(R.id.pcv_code).getChildAt(1) as EditText).setText(Backend.server.codeFor(phone))
        assertTrue(Backend.waitFor { SPUtils.getData("token", "").isNotEmpty() })
        assertTrue(Backend.waitFor { UserModelManager().query(phone) != null })
        while (next() != null) Unit
    }

    private fun midnightDaysAgo(days: Int): Long = Calendar.getInstance().run {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, -days)
        timeInMillis / 1000
    }

    // Job 1: fresh install with ads on — user created, settings stored, splash ad, then first profile.
    @Test
    fun launchFreshInstallShowsSplashAdThenFirstProfile() {
        Backend.server.setAdSwitch(1)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val splash = start.view<ViewGroup>(R.id.splash_container_half_size)
        assertTrue(Backend.waitFor { splash.childCount == 2 })
        assertEquals("广告", (splash.getChildAt(0) as TextView).text.toString())
        assertTrue(Backend.waitFor { UserModelManager().query("") != null })
        assertTrue(Backend.waitFor { SPUtils.getData("user_agreement", "", "key").endsWith("pages/user_agreement.html") })
        assertTrue(SPUtils.getData("main_flzx", "", "key").endsWith("pages/main_flzx.html"))
        assertEquals(1, SPUtils.getData<Int>("csj_switch", 0, "key"))
        // Nobody taps: the splash countdown alone ends the launch.
        var opened = next()
        var seconds = 0
        while (opened == null && seconds++ < 12) {
            later()
            opened = next()
        }
        assertEquals(UserInfoActivity::class.java.name, opened?.component?.className)
        assertTrue(start.isFinishing)
    }

    // Job 1: once a start date is stored, launch goes to the main screen (stored ad switch 0: no splash).
    @Test
    fun launchWithStartDateOpensMain() {
        localUser(midnightDaysAgo(3))
        SPUtils.putData("csj_switch", 0, "key")
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        nextIs(MainActivity::class.java)
        // The settings request still runs; its answer must not land in the next test.
        assertTrue(Backend.waitFor { SPUtils.getData("user_agreement", "", "key").isNotEmpty() })
        assertTrue(start.isFinishing)
    }

    // Job 2: agreement dialog without a phone; no date refused; a picked date saved with milestones.
    @Test
    fun firstProfileRefusesNoDateThenSavesPickedDate() {
        localUser()
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        agreement.view<View>(R.id.dl_sub_agreement).performClick()
        assertFalse(agreement.isShowing)

        info.view<View>(R.id.tv_sub).performClick()
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast())
        assertEquals(null, next())

        info.view<View>(R.id.ll_time).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val wheel = picker.view<TimeWheelView>(R.id.twv)
        val year = Calendar.getInstance().get(Calendar.YEAR) - 1
        (wheel.getChildAt(0) as WheelView).setCenterItem(year - 1900)
        val picked = wheel.longTime
        picker.view<View>(R.id.tv_sub).performClick()
        assertTrue(info.view<TextView>(R.id.tv_time_week).text.startsWith("$year-"))

        later()
        info.view<View>(R.id.tv_sub).performClick()
        nextIs(MainActivity::class.java)
        assertEquals(picked, UserModelManager().query("").startTime)
        assertTrue(Backend.waitFor { EventModelManager().queryAll_phone("").size == 6 })
        val names = EventModelManager().queryAll_phone("").map { it.eventName }
        assertTrue(names.containsAll(listOf("恋爱1个月", "恋爱半年", "恋爱1周年", "恋爱2周年", "恋爱3周年")))
    }

    // Job 3: no token — new-user dialog, money tab hidden, me tab opens phone login, back twice closes.
    @Test
    fun mainTabsGateMeTabAndCloseOnSecondBack() {
        localUser()
        SPUtils.putData("main_hsdk", "http://127.0.0.1/hsdk", "key")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm))
        assertEquals(View.GONE, main.view<View>(R.id.tv_money).visibility)
        // With "main_hsdk" set, the floating reminder shows and opens that page.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val windows = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        val reminder = windows.filterIsInstance<ChatView>().single()
        assertEquals(View.VISIBLE, reminder.visibility)
        reminder.performClick()
        assertEquals("http://127.0.0.1/hsdk", next()!!.getStringExtra(WebActivity.urlKey))

        main.view<View>(R.id.tv_me).performClick()
        nextIs(LoginPhoneActivity::class.java)
        assertTrue(main.view<View>(R.id.tv_main).isSelected)
        assertFalse(main.view<View>(R.id.tv_me).isSelected)

        main.onBackPressed()
        assertEquals("再次点击关闭应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    // Job 4: days together and event count; love card saving and background change are VIP only.
    @Test
    fun homeShowsDaysAndEventsAndSendsNonVipToVip() {
        localUser(midnightDaysAgo(10))
        val phone = "13755501004"
        logIn(phone)
        assertTrue(Backend.waitFor { EventModelManager().queryAll_phone(phone).size == 6 })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("10", main.view<TextView>(R.id.tv_days).text.toString())
        assertEquals("6", main.view<TextView>(R.id.tv_num_main2).text.toString())
        // The first server answer stores the member state and offers the dress-up screen once.
        var offered: Intent? = null
        assertTrue(Backend.waitFor { offered = next(); offered != null })
        assertEquals(DressUp2Activity::class.java.name, offered!!.component!!.className)
        assertEquals(0, SPUtils.getData<Int>("vip_member", -1))

        main.view<View>(R.id.rl_main2_3).performClick()
        val card = ShadowDialog.getLatestDialog()
        assertEquals("10", card.view<TextView>(R.id.tv_day).text.toString())
        card.view<View>(R.id.tv_save).performClick()
        nextIs(VIPActivity::class.java)
        assertTrue(card.isShowing)

        main.view<View>(R.id.iv_bg).performClick()
        nextIs(VIPActivity::class.java)
        assertTrue(ShadowDialog.getLatestDialog() === card)
    }

    // Job 13: logged in, the me tab shows the server's counts; the toggle and the sort type are stored.
    @Test
    fun meTabShowsServerCountsAndStoresChoices() {
        localUser()
        val phone = "13755501013"
        logIn(phone)
        RetrofitUtil.retrofitService.signIn().blockingFirst()
        SPUtils.putData("main_flzx", Backend.server.baseUrl() + "pages/main_flzx.html", "key")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, main.view<View>(R.id.tv_money).visibility)

        main.view<View>(R.id.tv_me).performClick()
        assertTrue(Backend.waitFor { main.supportFragmentManager.fragments.any { it is MeFragment && it.isVisible } })
        assertTrue(main.view<View>(R.id.tv_me).isSelected)
        assertTrue(Backend.waitFor { main.view<TextView>(R.id.tv_user_me_1).text.toString() == "10" })
        assertEquals("1", main.view<TextView>(R.id.tv_user_me_2).text.toString())
        assertEquals("1", main.view<TextView>(R.id.tv_user_me_3).text.toString())
        assertEquals("未开通会员", main.view<TextView>(R.id.tv_member).text.toString())
        // The products entry shows once the list answer is in; the home tab's answer offered dress-up.
        assertTrue(Backend.waitFor { main.view<View>(R.id.ll_product).visibility == View.VISIBLE })
        assertTrue(Backend.waitFor { SPUtils.getData("DressUp2Activity", 0, "key") == 1 })

        main.view<View>(R.id.me_2).performClick()
        assertTrue(UserModelManager().query(phone).isComplete)

        main.view<View>(R.id.me_3).performClick()
        ShadowDialog.getLatestDialog().view<View>(R.id.saveBtn).performClick()
        assertEquals("按添加时间", main.view<TextView>(R.id.me_3).text.toString())
        assertEquals("按添加时间", UserModelManager().query(phone).sortType)
    }

    // Job 14: a non-VIP is sent to VIPActivity; a VIP's icon choice is stored and the alias switched.
    @Test
    fun dressUpSavesIconForVipOnly() {
        val plain = Robolectric.buildActivity(DressUp2Activity::class.java).setup().get()
        plain.view<View>(R.id.riv_dress_2).performClick()
        plain.view<View>(R.id.tv_dress_sub).performClick()
        nextIs(VIPActivity::class.java)
        assertFalse(plain.isFinishing)
        assertEquals("", SPUtils.getData("logo", "", "key"))

        localUser()
        val phone = "13755501014"
        logIn(phone)
        Backend.server.setVip(phone, true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        var offered: Intent? = null
        assertTrue(Backend.waitFor { offered = next(); offered != null })
        assertEquals(1, SPUtils.getData<Int>("vip_member", 0))
        val dress = Robolectric.buildActivity(DressUp2Activity::class.java, offered).setup().get()
        assertEquals(View.INVISIBLE, dress.view<View>(R.id.tv_vip_tip_1).visibility)
        dress.view<View>(R.id.riv_dress_3).performClick()
        dress.view<View>(R.id.tv_dress_sub).performClick()
        assertEquals("cn.calnolor.memory.c3", SPUtils.getData("logo", "", "key"))
        val pm = app.packageManager
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            pm.getComponentEnabledSetting(ComponentName(app, "cn.calnolor.memory.c3")))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            pm.getComponentEnabledSetting(ComponentName(app, "cn.calnolor.memory.d")))
        assertTrue(dress.isFinishing)
    }

    // Rules: the splash's skip button ends the launch at once.
    @Test
    fun splashSkipButtonOpensNextScreen() {
        Backend.server.setAdSwitch(1)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val splash = start.view<ViewGroup>(R.id.splash_container_half_size)
        assertTrue(Backend.waitFor { splash.childCount == 2 && SPUtils.getData("user_agreement", "", "key").isNotEmpty() })
        val skip = splash.getChildAt(1) as TextView
        assertTrue(skip.text.startsWith("跳过"))
        skip.performClick()
        nextIs(UserInfoActivity::class.java)
        assertTrue(start.isFinishing)
    }

    // Rules: home entries are gated by the token too.
    @Test
    fun homeEntriesWithoutTokenOpenPhoneLogin() {
        localUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.view<View>(R.id.rl_main2_3).performClick()
        nextIs(LoginPhoneActivity::class.java)
        main.view<View>(R.id.iv_bg).performClick()
        nextIs(LoginPhoneActivity::class.java)
    }

    // Rules: a token the server does not know (status 303) clears the stored data and restarts
    // the main screen with the login key, which opens phone login.
    @Test
    fun unknownTokenLogsOutToMainWithLogin() {
        localUser()
        SPUtils.putData("token", "token-the-server-never-issued")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var restart: Intent? = null
        assertTrue(Backend.waitFor { restart = next(); restart != null })
        assertEquals(MainActivity::class.java.name, restart!!.component!!.className)
        assertTrue(restart!!.getBooleanExtra(MainActivity.loginExtraKey, false))
        assertEquals("", SPUtils.getData("token", ""))
        assertTrue(main.isFinishing)

        Robolectric.buildActivity(MainActivity::class.java, restart).setup()
        nextIs(LoginPhoneActivity::class.java)
    }
}
