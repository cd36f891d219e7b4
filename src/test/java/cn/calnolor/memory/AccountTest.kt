/*
 * Robolectric tests that drive the account screens against the in-process Backend, whose server
 * issues codes, counts orders and holds membership. freshStart runs before every test. Each test
 * takes a new random phone, so the server has no earlier record of it. Asynchronous results are
 * awaited with Backend.waitFor, which returns whether its condition came true in time, and idle
 * lets time pass for delayed work such as the code popup and the wheel spin. Legacy graphics mode
 * lets the shadow canvas record drawn text, which wheelTexts reads.
 */
package cn.calnolor.memory

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.self_view.LuckyNineView
import cn.calnolor.memory.tool.PhoneCodeView
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.csj.RewardTool
import cn.calnolor.memory.view.LoginPhone2Activity
import cn.calnolor.memory.view.LoginPhoneActivity
import cn.calnolor.memory.view.LuckyActivity
import cn.calnolor.memory.view.SignActivity
import cn.calnolor.memory.view.UserInfoActivity
import cn.calnolor.memory.view.VIPActivity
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import kotlin.random.Random

/** Phone login, sign-in, lucky draw and VIP, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class AccountTest {
    /**
     * A getter, so every use reads the current RetrofitUtil.retrofitService.
     */
    private val api get() = RetrofitUtil.retrofitService

    @Before
    fun setUp() = freshStart()

    /**
     * "13" followed by a number from 100,000,000 to 999,999,999 always gives an 11-digit phone.
     */
    private fun newPhone() = "13" + (100_000_000 + Random.nextInt(900_000_000))
    /**
     * Null when no toast has been shown since the last reset.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()

    /** The number field that lies over the four boxes of the code view. */
    private fun codeField(a: Activity) = a.v<PhoneCodeView>(R.id.pcv_code).getChildAt(1) as EditText

    /** MainActivity preloads the reward video when ads are on (csj_switch 1, the default). */
    private fun preloadRewardAd() {
        RewardTool.setReward()
        idle(100)
    }

    // 5
    @Test
    fun phoneLoginSendsCodeShowsItAndLogsInWithIt() {
        localUser()
        val phone = newPhone()
        val login = start(LoginPhoneActivity::class.java)
        login.v<EditText>(R.id.ed_phone).setText(phone)
        login.v<View>(R.id.iv_check).performClick()
        login.v<View>(R.id.tv_code).performClick()
        val next = started(LoginPhone2Activity::class.java)
        // The code now exists on the server, so the popup text can be checked against it.
        val code = Backend.server.codeFor(phone)
        assertTrue(login.isFinishing)

        val verify = start(LoginPhone2Activity::class.java, next)
        assertEquals("验证码将发送至你的手机 $phone", verify.text(R.id.tv_ph))
        idle() // the popup and the countdown start after 800 ms
        val popup = shadowOf(app).latestPopupWindow
        assertEquals("您的验证码是 $code", popup.contentView.v<TextView>(R.id.txt_content).text.toString())
        // The resend button stays disabled while the countdown runs.
        assertFalse(verify.v<View>(R.id.tv_send).isEnabled)
        assertTrue(verify.text(R.id.tv_send).endsWith("秒后重新获取验证码"))

        // Filling the field is enough to submit; no button is pressed.
        codeField(verify).setText(code)
        // A new phone has no start date yet, so the first profile opens.
        started(UserInfoActivity::class.java)
        assertTrue(verify.isFinishing)
        assertTrue(SPUtils.getData("token", "").isNotEmpty())
        assertEquals(phone, SPUtils.getData("phone", ""))
        // The phone is kept both in the default store and in the "key" store.
        assertEquals(phone, SPUtils.getData("phone", "", "key"))
        assertNotNull(UserModelManager().query(phone))
        assertEquals(0, api.getUserInfo().blockingFirst().code) // the stored token is one the server issued
    }

    // 10
    @Test
    fun signInGoesThroughRewardAdAndMarksTodayOnce() {
        signedIn(newPhone())
        preloadRewardAd()
        val sign = start(SignActivity::class.java)
        val pager = sign.v<ViewPager2>(R.id.vp_sign)
        val rewards = sign.v<RecyclerView>(R.id.rv_sign_bottom)
        // Both the adapter count and the laid-out children must reach 4 before rows can be read by
        // index.
        assertTrue(Backend.waitFor { rewards.adapter!!.itemCount == 4 && rewards.childCount == 4 })
        assertEquals("连续签到3天", rewards.getChildAt(0).v<TextView>(R.id.tv_sign_title).text.toString())
        assertEquals("未达成", rewards.getChildAt(0).v<TextView>(R.id.tv_sign_pic).text.toString())
        assertEquals(2, pager.adapter!!.itemCount) // last month and this month
        assertEquals(1, pager.currentItem)
        assertEquals(false, todayCell(sign)?.isSelected)

        sign.v<View>(R.id.tv_sign_s).performClick()
        assertTrue(Backend.waitFor { sign.text(R.id.tv_sign_top_dayas) == "您已经连续签到 1 天" })
        assertTrue(ShadowToast.showedToast("签到成功，金币+10"))
        assertTrue(Backend.waitFor { todayCell(sign)?.isSelected == true })

        // Opened again, the screen finds today signed on the server and refuses a second sign.
        val again = start(SignActivity::class.java)
        assertTrue(Backend.waitFor { todayCell(again)?.isSelected == true })
        again.v<View>(R.id.tv_sign_s).performClick()
        assertEquals("今天已签到", toast())
    }

    /** Today's cell on this month's page of the calendar. */
    private fun todayCell(sign: Activity): TextView? {
        // A ViewPager2's first child is its internal RecyclerView, which holds the month pages;
        // position 1 is this month.
        val pages = sign.v<ViewPager2>(R.id.vp_sign).getChildAt(0) as RecyclerView
        val month = pages.findViewHolderForAdapterPosition(1)?.itemView?.v<RecyclerView>(R.id.rv_month)
            ?: return null
        val day = LocalDate.now().dayOfMonth.toString()
        // Only visible cells count, so a hidden cell carrying the same number is skipped.
        return (0 until month.childCount).map { month.getChildAt(it).v<TextView>(R.id.tv_time) }
            .firstOrNull { it.visibility == View.VISIBLE && it.text.toString() == day }
    }

    // 11
    @Test
    fun luckyDrawSpinsToResultAndClaimUpdatesCoins() {
        signedIn(newPhone())
        api.signIn().blockingFirst() // today's sign-in gives 10 coins
        preloadRewardAd()
        val lucky = start(LuckyActivity::class.java)
        val wheel = lucky.v<LuckyNineView>(R.id.lnv)
        assertTrue(Backend.waitFor { lucky.text(R.id.tv_num_jb) == "我的可用金币：10金币" })
        val prizes = listOf("5金币", "10金币", "20金币", "50金币", "100金币", "谢谢参与", "情侣抱枕", "纪念相框")
        assertTrue(Backend.waitFor { wheelTexts(wheel).containsAll(prizes) })

        tap(wheel)
        // 6000 ms covers the 5 s spin with time to spare before the result dialog is checked.
        idle(6000) // the spin runs 5 s
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val won = dialog.v<TextView>(R.id.tv_result_num).text.toString().removePrefix("+")
        assertTrue(won in prizes)

        dialog.v<View>(R.id.iv_receive_result).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(Backend.waitFor { toast() == "领取成功：$won" })
        // A spin costs 4 coins, and prizes without a coin amount add 0. "20金币" gives 10 − 4 + 20 =
        // 26, and "情侣抱枕" gives 6.
        val coins = 10 - 4 + (won.removeSuffix("金币").toIntOrNull() ?: 0)
        assertTrue(Backend.waitFor { lucky.text(R.id.tv_num_jb) == "我的可用金币：${coins}金币" })
    }

    private fun wheelTexts(wheel: View): List<String> {
        // Before layout the wheel can measure 0 by 0, and createBitmap rejects a zero size, hence
        // at least 1 pixel each way.
        val canvas = Canvas(Bitmap.createBitmap(maxOf(wheel.width, 1), maxOf(wheel.height, 1), Bitmap.Config.ARGB_8888))
        wheel.draw(canvas)
        val drawn = shadowOf(canvas)
        return (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it).text }
    }

    /** A finger down and up on the wheel's centre button. */
    private fun tap(wheel: View) {
        val x = wheel.width / 2f
        val y = wheel.height / 2f
        val t = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point, so the wheel's own touch handling sees a
        // tap; a click call would bypass it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    // 12
    @Test
    fun vipPlansSelectOnePayOrderStaysUnpaidAndMembersAreTold() {
        val phone = newPhone()
        signedIn(phone)
        // The controller is kept so the activity can be paused and resumed later.
        val controller = Robolectric.buildActivity(VIPActivity::class.java).setup()
        val vip = controller.get()
        // The pay button is selected once the server reports a non-member (the name line starts as "未开通会员").
        assertTrue(Backend.waitFor { vip.v<View>(R.id.tv_vip_pay).isSelected && vip.text(R.id.tv_3vip_1).isNotEmpty() })
        assertEquals("未开通会员", vip.text(R.id.tv_vip_name2))
        assertEquals(listOf("- 月度会员 -", "- 年度会员 -", "- 永久会员 -"),
            listOf(R.id.tv_vip_1, R.id.tv_2vip_1, R.id.tv_3vip_1).map { vip.text(it) })
        assertEquals("¥68", vip.text(R.id.tv_2vip_2))
        idle()
        val cards = listOf(R.id.ll_vip, R.id.ll_2vip, R.id.ll_3vip).map { vip.v<View>(it) }
        assertEquals(listOf(false, true, false), cards.map { it.isSelected }) // the second plan by default
        cards[2].performClick()
        idle()
        assertEquals(listOf(false, false, true), cards.map { it.isSelected })

        vip.v<View>(R.id.tv_vip_pay).performClick()
        // Paying only creates an order; nothing marks it paid.
        assertTrue(Backend.waitFor { Backend.server.orders(phone) == 1 })
        idle()
        // 0 shows the screen wrote the non-member state; the -1 default would mean it never wrote
        // one.
        assertEquals(0, SPUtils.getData<Int>("vip_member", -1))
        assertEquals("未开通会员", vip.text(R.id.tv_vip_name2))

        // Membership is fetched again on every resume.
        Backend.server.setVip(phone, true)
        // The pause and resume make the screen fetch membership again, now from the server's
        // changed record.
        controller.pause().resume()
        assertTrue(Backend.waitFor { vip.text(R.id.tv_vip_name2) == "已开通会员" })
        assertEquals(1, SPUtils.getData<Int>("vip_member", 0))
        idle()
        vip.v<View>(R.id.tv_vip_pay).performClick()
        assertEquals("已是会员", toast())
    }

    // Rules: the phone and code checks.
    @Test
    fun badPhonesAndUncheckedConsentSendNoCodeAndShortCodesDoNotLogIn() {
        val login = start(LoginPhoneActivity::class.java)
        val field = login.v<EditText>(R.id.ed_phone)
        val send = login.v<View>(R.id.tv_code)
        // Empty, ten digits, and eleven digits starting with 2 are all rejected with the same
        // toast.
        for (bad in listOf("", "1380013800", "23800138000")) {
            // Resetting makes sure the check sees only this attempt's toast.
            ShadowToast.reset()
            field.setText(bad)
            idle()
            send.performClick()
            // bad is the assertion message, so a failing case names its input.
            assertEquals(bad, "请输入正确的手机号", toast())
        }
        // A good phone without consent shows the tip and sends nothing.
        val phone = newPhone()
        field.setText(phone)
        idle()
        send.performClick()
        assertEquals(View.VISIBLE, login.v<View>(R.id.tv_tip).visibility)
        // No code may be issued within 500 ms, and no next screen may start.
        assertFalse(Backend.waitFor(500) { Backend.server.codeFor(phone) != null })
        assertNull(next())
        login.v<View>(R.id.iv_check).performClick()
        assertEquals(View.GONE, login.v<View>(R.id.tv_tip).visibility)

        // The verify screen's resend applies the same phone rule.
        val bad = Intent(app, LoginPhone2Activity::class.java).putExtra(LoginPhone2Activity.phoneExtra, "12345")
            .putExtra(LoginPhone2Activity.keyExtra, "").putExtra(LoginPhone2Activity.smsExtra, "")
        ShadowToast.reset()
        // The verify screen here starts with phone "12345" and empty key and sms extras.
        start(LoginPhone2Activity::class.java, bad).v<View>(R.id.tv_send).performClick()
        assertEquals("请输入正确的手机号", toast())

        // Fewer than four digits never reach the server.
        val verify = start(LoginPhone2Activity::class.java, verifyIntent(phone))
        ShadowToast.reset()
        // Three digits of the real code.
        codeField(verify).setText(Backend.server.codeFor(phone).take(3))
        // Neither a toast nor a new screen appears within 500 ms.
        assertFalse(Backend.waitFor(500) { toast() != null || next() != null })
        assertEquals("", SPUtils.getData("token", ""))
    }

    /** The verify screen's intent after a code was sent to [phone]. */
    private fun verifyIntent(phone: String): Intent {
        // The code is sent through the api directly. The reply's data and msg become the key and
        // sms extras the verify screen reads.
        val sent = api.sendPhoneCode(phone).blockingFirst()
        return Intent(app, LoginPhone2Activity::class.java).putExtra(LoginPhone2Activity.keyExtra, sent.data)
            .putExtra(LoginPhone2Activity.phoneExtra, phone).putExtra(LoginPhone2Activity.smsExtra, sent.msg)
    }

    // Rules: a wrong code.
    @Test
    fun wrongCodeIsRefusedAndStoresNothing() {
        val phone = newPhone()
        val verify = start(LoginPhone2Activity::class.java, verifyIntent(phone))
        val right = Backend.server.codeFor(phone)
        // Picks a four-digit code that is always different from the one the server issued.
        codeField(verify).setText(if (right == "1234") "4321" else "1234")
        assertTrue(Backend.waitFor { toast() == "验证码错误，请重新输入" })
        assertEquals("", SPUtils.getData("token", ""))
        assertEquals("", SPUtils.getData("phone", ""))
        assertNull(next())
        assertFalse(verify.isFinishing)
    }

    // Rules: too few coins for the draw.
    @Test
    fun spinWithFewerThanFourCoinsIsRefused() {
        signedIn(newPhone())
        val lucky = start(LuckyActivity::class.java)
        val wheel = lucky.v<LuckyNineView>(R.id.lnv)
        // Waits for the zero balance and for the labels to be drawn before tapping.
        assertTrue(Backend.waitFor { lucky.text(R.id.tv_num_jb) == "我的可用金币：0金币" && wheelTexts(wheel).size > 8 })
        // The refusal toast comes immediately on the tap.
        tap(wheel)
        assertEquals("\u5269\u4f59\u91d1\u5e01\u4e0d\u8db3", toast())
        idle(6000)
        // No result dialog appears after the time a spin would take.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
