package cn.calnolor.memory

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.net.ChatView
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.self_view.WheelView
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.csj.SplashTool
import cn.calnolor.memory.tool.time.TimeWheelView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.memory.view.DressUp2Activity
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

/** Launch, first profile, main tabs, home, me tab and dress up, and their rules. */
@RunWith(RobolectricTestRunner::class)
class LaunchHomeTest {
    @Before
    fun setUp() = freshStart()

    // Launch: fresh install with ads on — user created, settings stored, splash ad, then first profile.
    @Test
    fun launchFreshInstallShowsSplashAdThenFirstProfile() {
        // The launcher stores this switch as csj_switch, which is checked below.
        Backend.server.setAdSwitch(1)
        val launcher = start(StartActivity::class.java)
        val splash = launcher.v<ViewGroup>(R.id.splash_container_half_size)
        // The splash holds two children: the ad label at index 0 and the skip button at index 1.
        assertTrue(Backend.waitFor { splash.childCount == 2 })
        assertEquals("广告", (splash.getChildAt(0) as TextView).text.toString())
        assertTrue(Backend.waitFor { UserModelManager().query("") != null })
        assertTrue(Backend.waitFor { SPUtils.getData("user_agreement", "", "key").endsWith("pages/user_agreement.html") })
        assertTrue(SPUtils.getData("main_flzx", "", "key").endsWith("pages/main_flzx.html"))
        assertEquals(1, SPUtils.getData<Int>("csj_switch", 0, "key"))
        // Nobody taps: the splash's 5 s countdown alone ends the launch, once: the 8 s timer
        // running beside it opens nothing more.
        idle(6000)
        // The 6000 ms above covers the 5 s countdown.
        started(UserInfoActivity::class.java)
        assertTrue(launcher.isFinishing)
        // Another 4000 ms takes the clock past the 8 s mark (6 + 4 = 10 s) with nothing else
        // started.
        idle(4000)
        assertNull(next())
    }

    // Rules: a countdown whose last tick falls on a whole second still ends the launch.
    @Test
    fun splashCountdownEndingOnAWholeSecondOpensNextScreen() {
        // The user has no start date, so the next screen is the first profile.
        localUser()
        // A bare Activity hosts the countdown, so only SplashTool decides what starts next.
        val splash = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The countdown is given a throwaway TextView for its text.
        SplashTool.startTime(splash, TextView(splash))
        idle(6000)
        started(UserInfoActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    // Rules: an ad switch answer other than 200 moves on like ads off.
    @Test
    fun launchMovesOnWhenTheAdSwitchAnswerIsNot200() {
        // The finally block restores 200 so the shared server does not carry the error into later
        // tests.
        Backend.server.setAdSwitchCode(500)
        try {
            val launcher = start(StartActivity::class.java)
            started(UserInfoActivity::class.java)
            assertTrue(launcher.isFinishing)
        } finally {
            Backend.server.setAdSwitchCode(200)
        }
    }

    // Launch: once a start date is stored, launch goes to the main screen (stored ad switch 0: no splash).
    @Test
    fun launchWithStartDateOpensMain() {
        // A start date 3 days back sends the launch to the main screen.
        localUser(3)
        SPUtils.putData("csj_switch", 0, "key")
        val launcher = start(StartActivity::class.java)
        idle(1500)
        started(MainActivity::class.java)
        // The settings request still runs; its answer must not land in the next test.
        assertTrue(Backend.waitFor { SPUtils.getData("user_agreement", "", "key").isNotEmpty() })
        assertTrue(launcher.isFinishing)
    }

    // First profile: agreement dialog without a phone; no date refused; a picked date saved with milestones.
    @Test
    fun firstProfileRefusesNoDateThenSavesPickedDate() {
        localUser()
        val info = start(UserInfoActivity::class.java)
        // Without a phone, the agreement dialog shows as soon as the screen opens.
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        agreement.v<View>(R.id.dl_sub_agreement).performClick()
        assertFalse(agreement.isShowing)

        info.v<View>(R.id.tv_sub).performClick()
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast())
        // The refused submit starts nothing.
        assertEquals(null, next())

        info.v<View>(R.id.ll_time).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val wheel = picker.v<TimeWheelView>(R.id.twv)
        // The year is set to last year so the picked date lies in the past.
        val year = Calendar.getInstance().get(Calendar.YEAR) - 1
        (wheel.getChildAt(0) as WheelView).setCenterItem(year - 1900)
        // longTime is read before confirming, to compare with the stored startTime.
        val picked = wheel.longTime
        picker.v<View>(R.id.tv_sub).performClick()
        assertTrue(info.v<TextView>(R.id.tv_time_week).text.startsWith("$year-"))

        // Idling clears the click filter, since tv_sub was already clicked once.
        idle()
        info.v<View>(R.id.tv_sub).performClick()
        started(MainActivity::class.java)
        assertEquals(picked, UserModelManager().query("").startTime)
        // Saving the date adds the five milestones to the starting event, six in all.
        assertTrue(Backend.waitFor { events().size == 6 })
        val names = events().map { it.eventName }
        assertTrue(names.containsAll(listOf("恋爱1个月", "恋爱半年", "恋爱1周年", "恋爱2周年", "恋爱3周年")))
    }

    // Main tabs: no token — new-user dialog, money tab hidden, me tab opens phone login, back twice closes.
    @Test
    fun mainTabsGateMeTabAndCloseOnSecondBack() {
        localUser()
        // Setting main_hsdk in the "key" store turns on the floating reminder.
        SPUtils.putData("main_hsdk", "http://127.0.0.1/hsdk", "key")
        val main = start(MainActivity::class.java)
        // Without a token, a dialog with tv_confirm shows on start.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm))
        assertEquals(View.GONE, main.v<View>(R.id.tv_money).visibility)
        // With "main_hsdk" set, the floating reminder shows and opens that page.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val windows = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        val reminder = windows.filterIsInstance<ChatView>().single()
        assertEquals(View.VISIBLE, reminder.visibility)
        reminder.performClick()
        // The reminder opens the page stored under main_hsdk.
        assertEquals("http://127.0.0.1/hsdk", next()!!.getStringExtra(WebActivity.urlKey))

        main.v<View>(R.id.tv_me).performClick()
        started(LoginPhoneActivity::class.java)
        // The home tab stays selected because the login screen opened instead.
        assertTrue(main.v<View>(R.id.tv_main).isSelected)
        assertFalse(main.v<View>(R.id.tv_me).isSelected)

        // The first back press only shows a toast; the second one closes the screen.
        main.onBackPressed()
        assertEquals("再次点击关闭应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    // Home: days together and event count; love card saving and background change are VIP only.
    @Test
    fun homeShowsDaysAndEventsAndSendsNonVipToVip() {
        // A start date 10 days back shows "10" on the home screen.
        localUser(10)
        signedIn("13755501004")
        val main = start(MainActivity::class.java)
        assertEquals("10", main.v<TextView>(R.id.tv_days).text.toString())
        // Six events: the starting event plus five milestones.
        assertEquals("6", main.v<TextView>(R.id.tv_num_main2).text.toString())
        // The first server answer stores the member state and offers the dress-up screen once.
        started(DressUp2Activity::class.java)
        // This phone was never made a member, so vip_member holds 0 in the default store.
        assertEquals(0, SPUtils.getData<Int>("vip_member", -1))

        main.v<View>(R.id.rl_main2_3).performClick()
        val card = ShadowDialog.getLatestDialog()
        assertEquals("10", card.v<TextView>(R.id.tv_day).text.toString())
        // For a non-member, saving the card opens the VIP screen and leaves the dialog up.
        card.v<View>(R.id.tv_save).performClick()
        started(VIPActivity::class.java)
        assertTrue(card.isShowing)

        main.v<View>(R.id.iv_bg).performClick()
        started(VIPActivity::class.java)
        // The background click opened no new dialog, so the card is still the latest.
        assertTrue(ShadowDialog.getLatestDialog() === card)
    }

    // Home for a member: a gallery picture joins the background dialog; an unreadable pick is
    // ignored, and a picture left unconfirmed is gone when the dialog opens again.
    @Test
    fun memberBackgroundDialogTakesGalleryPicturesAndConfirms() {
        localUser(10)
        val phone = "13755501044"
        signedIn(phone)
        // Membership is set after sign-in, so the main screen's server answer reports it.
        Backend.server.setVip(phone, true)
        val main = start(MainActivity::class.java)
        // Waits until the member flag has landed before using the member-only entries.
        assertTrue(Backend.waitFor { SPUtils.getData("vip_member", 0) == 1 })
        main.v<View>(R.id.iv_bg).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.v<RecyclerView>(R.id.rv)
        dialog.v<View>(R.id.iv_add_bg).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        // A URI to a missing file is ignored, leaving six backgrounds.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(main.cacheDir, "gone.png"))))
        assertEquals(6, list.adapter!!.itemCount)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(smallPng(main))))
        assertEquals(7, list.adapter!!.itemCount)
        // iv_close dismisses the dialog without confirming, so the seventh picture is never saved.
        dialog.v<View>(R.id.iv_close).performClick()
        // greenDAO holds its cached users weakly: once this one is let go, the next query reads
        // the stored list, without the unconfirmed picture.
        MyApp.instanceDelegate.getDaoSession().userModelDao.detachAll()

        // 600 ms passes the 500 ms click filter on iv_bg.
        idle(600)
        main.v<View>(R.id.iv_bg).performClick()
        ShadowDialog.getLatestDialog().v<View>(R.id.tv_confirm).performClick()
        val user = UserModelManager().query(phone)
        assertEquals(6, user.bgList.size)
        // Confirming stores bg_1 as the display background.
        assertEquals(R.drawable.bg_1.toString(), user.displayBg)
    }

    // Me tab: logged in, the me tab shows the server's counts; the toggle and the sort type are stored.
    @Test
    fun meTabShowsServerCountsAndStoresChoices() {
        localUser()
        val phone = "13755501013"
        signedIn(phone)
        // One sign-in is made before the screen opens; the counts checked below come from the
        // server.
        RetrofitUtil.retrofitService.signIn().blockingFirst()
        SPUtils.putData("main_flzx", Backend.server.baseUrl() + "pages/main_flzx.html", "key")
        val main = start(MainActivity::class.java)
        assertEquals(View.VISIBLE, main.v<View>(R.id.tv_money).visibility)

        main.v<View>(R.id.tv_me).performClick()
        // Waits for MeFragment to be attached and visible.
        assertTrue(Backend.waitFor { main.supportFragmentManager.fragments.any { it is MeFragment && it.isVisible } })
        assertTrue(main.v<View>(R.id.tv_me).isSelected)
        assertTrue(Backend.waitFor { main.v<TextView>(R.id.tv_user_me_1).text.toString() == "10" })
        assertEquals("1", main.v<TextView>(R.id.tv_user_me_2).text.toString())
        assertEquals("1", main.v<TextView>(R.id.tv_user_me_3).text.toString())
        assertEquals("未开通会员", main.v<TextView>(R.id.tv_member).text.toString())
        // The products entry shows once the list answer is in; the home tab's answer offered dress-up.
        assertTrue(Backend.waitFor { main.v<View>(R.id.ll_product).visibility == View.VISIBLE })
        // A value of 1 under "DressUp2Activity" in the "key" store records that dress-up was
        // offered.
        assertTrue(Backend.waitFor { SPUtils.getData("DressUp2Activity", 0, "key") == 1 })

        // me_2 turns on isComplete on the stored user.
        main.v<View>(R.id.me_2).performClick()
        assertTrue(UserModelManager().query(phone).isComplete)

        main.v<View>(R.id.me_3).performClick()
        // The confirmed choice here is 按添加时间, which is shown on me_3 and stored on the user.
        ShadowDialog.getLatestDialog().v<View>(R.id.saveBtn).performClick()
        assertEquals("按添加时间", main.v<TextView>(R.id.me_3).text.toString())
        assertEquals("按添加时间", UserModelManager().query(phone).sortType)

        // The service page's link to an app that is not installed leaves the tab as it is.
        shadowOf(app).checkActivities(true)
        val web = main.v<WebView>(R.id.webView)
        // true means the client handled the URL itself instead of loading it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "weixin://dl/business"))
    }

    // Me tab: a token without a stored phone still opens the me tab.
    @Test
    fun meTabOpensWithoutStoredPhone() {
        localUser()
        signedIn("13755501113")
        // Clearing the phone leaves only the token.
        SPUtils.putData("phone", "")
        val main = start(MainActivity::class.java)
        main.v<View>(R.id.tv_me).performClick()
        assertTrue(Backend.waitFor { main.supportFragmentManager.fragments.any { it is MeFragment && it.isVisible } })
    }

    // Dress up: a non-VIP is sent to VIPActivity; a VIP's icon choice is stored and the alias switched,
    // keeping the start background picked before.
    @Test
    fun dressUpSavesIconForVipOnly() {
        // There is no user or token yet, so this is a plain non-member.
        val plain = start(DressUp2Activity::class.java)
        plain.v<View>(R.id.riv_dress_2).performClick()
        plain.v<View>(R.id.tv_dress_sub).performClick()
        started(VIPActivity::class.java)
        assertFalse(plain.isFinishing)
        // Nothing has been stored under logo.
        assertEquals("", SPUtils.getData("logo", "", "key"))
        // A pick that brings no picture, or one that cannot be read, leaves the preview as it is.
        plain.v<View>(R.id.ll_start_bg).performClick()
        val pick = shadowOf(plain).nextStartedActivityForResult
        // Both a pick with null data and a pick with an unreadable file URI are delivered.
        shadowOf(plain).receiveResult(pick.intent, Activity.RESULT_OK, null)
        shadowOf(plain).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(plain.cacheDir, "gone.png"))))
        assertFalse(plain.isFinishing)

        // The user and login are seeded only after the non-member part.
        localUser()
        val phone = "13755501014"
        signedIn(phone)
        Backend.server.setVip(phone, true)
        start(MainActivity::class.java)
        val offered = started(DressUp2Activity::class.java)
        assertEquals(1, SPUtils.getData<Int>("vip_member", 0))
        val picked = R.drawable.dress_2_1.toString() // a start background picked earlier
        SPUtils.putData("start_top_b", picked, "key")
        val dress = start(DressUp2Activity::class.java, offered)
        assertEquals(View.INVISIBLE, dress.v<View>(R.id.tv_vip_tip_1).visibility)
        dress.v<View>(R.id.riv_dress_3).performClick()
        dress.v<View>(R.id.tv_dress_sub).performClick()
        // The chosen icon is stored under logo as its alias class name.
        assertEquals("cn.calnolor.memory.c3", SPUtils.getData("logo", "", "key"))
        assertEquals(picked, SPUtils.getData("start_top_b", "", "key"))
        val pm = app.packageManager
        // The chosen alias is enabled, and the default alias is disabled.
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
        val launcher = start(StartActivity::class.java)
        val splash = launcher.v<ViewGroup>(R.id.splash_container_half_size)
        // Waits for both the splash children and the settings answer, so neither lands in the next
        // test.
        assertTrue(Backend.waitFor { splash.childCount == 2 && SPUtils.getData("user_agreement", "", "key").isNotEmpty() })
        // The skip button sits at index 1, after the ad label.
        val skip = splash.getChildAt(1) as TextView
        assertTrue(skip.text.startsWith("跳过"))
        skip.performClick()
        started(UserInfoActivity::class.java)
        assertTrue(launcher.isFinishing)
    }

    // Rules: home entries are gated by the token too.
    @Test
    fun homeEntriesWithoutTokenOpenPhoneLogin() {
        localUser()
        val main = start(MainActivity::class.java)
        main.v<View>(R.id.rl_main2_3).performClick()
        started(LoginPhoneActivity::class.java)
        main.v<View>(R.id.iv_bg).performClick()
        started(LoginPhoneActivity::class.java)
    }

    // Rules: a token the server does not know (status 303) clears the stored data and restarts
    // the main screen with the login key, which opens phone login.
    @Test
    fun unknownTokenLogsOutToMainWithLogin() {
        localUser()
        SPUtils.putData("token", "token-the-server-never-issued")
        val main = start(MainActivity::class.java)
        val restart = started(MainActivity::class.java)
        // The restart intent carries loginExtraKey set to true.
        assertTrue(restart.getBooleanExtra(MainActivity.loginExtraKey, false))
        assertEquals("", SPUtils.getData("token", ""))
        assertTrue(main.isFinishing)

        // Starting main with that intent goes straight to phone login.
        start(MainActivity::class.java, restart)
        started(LoginPhoneActivity::class.java)
    }
}
