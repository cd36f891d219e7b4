/*
 * Drives whole screens under Robolectric against the local Backend server: settings, account
 * cancellation, web pages and their JS bridge, the product unlock flow, the wallet and withdrawal
 * screens, the money tab and ad frames. Each test seeds SPUtils keys such as token, phone,
 * csj_switch and page URLs, starts an activity, clicks its views and reads back what was started
 * through started() or next(). Server answers and ad callbacks arrive later, so the tests wait on
 * them with Backend.waitFor or idle instead of asserting at once. Staged dialogs are followed with
 * nextDialog, which needs the dialog shown before so it can tell a new one from the old.
 */
package cn.calnolor.memory

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.memory.self_view.FeedFrameLayout
import cn.calnolor.memory.tool.JsInteration
import cn.calnolor.memory.tool.ProductTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.view.CancellationActivity
import cn.calnolor.memory.view.LoginPhoneActivity
import cn.calnolor.memory.view.MainActivity
import cn.calnolor.memory.view.ProductsActivity
import cn.calnolor.memory.view.SettingActivity
import cn.calnolor.memory.view.WalletActivity
import cn.calnolor.memory.view.Web3Activity
import cn.calnolor.memory.view.WebActivity
import cn.calnolor.memory.view.WithdrawalActivity
import cn.calnolor.memory.view.WithdrawalRecordActivity
import memory.ui.core.fragment.MoneyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Settings, cancellation, web pages, products, wallet, money tab and ads. */
@RunWith(RobolectricTestRunner::class)
class MoreScreensTest {
    @Before
    fun setUp() = freshStart()

    /**
     * Reads a dialog TextView as a String, so assertEquals compares it with string literals and
     * not with a CharSequence.
     */
    private fun Dialog.text(id: Int) = v<TextView>(id).text.toString()

    /** The next shown dialog after [old] (network and ads answer in between). */
    private fun nextDialog(old: Dialog?): Dialog {
        // d is a var captured by the lambda, so the last dialog seen during the wait is still
        // there after it.
        var d: Dialog? = null
        // A dialog only counts if it is non-null, is not the same instance as old (identity, !==)
        // and is still showing; with old null the first shown dialog counts. If the wait gives up,
        // assertTrue fails the test instead of handing back a stale dialog.
        assertTrue(Backend.waitFor { d = ShadowDialog.getLatestDialog(); d != null && d !== old && d!!.isShowing })
        return d!!
    }

    /**
     * Logout has three visible effects, checked in turn: the screen finishes, token goes back to
     * the empty string, and the last started MainActivity carries loginExtraKey set to true.
     */
    private fun assertLoggedOut(a: Activity) {
        assertTrue(Backend.waitFor { a.isFinishing })
        assertEquals("", SPUtils.getData("token", ""))
        assertTrue(started(MainActivity::class.java).getBooleanExtra(MainActivity.loginExtraKey, false))
    }

    /**
     * Builds WebActivity with the url and hide extras and runs setup, which takes it through
     * create, start and resume; callers take the activity with get().
     */
    private fun web(url: String, hide: Boolean = false) = Robolectric.buildActivity(
        WebActivity::class.java,
        Intent(app, WebActivity::class.java).putExtra(WebActivity.urlKey, url).putExtra(WebActivity.hideKey, hide)
    ).setup()

    /**
     * For example page("user_agreement") gives the server's base URL followed by
     * pages/user_agreement.html.
     */
    private fun page(name: String) = Backend.server.baseUrl() + "pages/$name.html"

    // 15
    @Test
    fun settingsOpenAgreementsAndLogoutRunsThroughStagedDialogs() {
        // The agreement URLs are stored with the "key" argument, the token without it; each
        // settings row must open exactly the stored URL.
        SPUtils.putData("privacy_agreement", page("privacy_agreement"), "key")
        SPUtils.putData("user_agreement", page("user_agreement"), "key")
        SPUtils.putData("token", "tok15")
        val a = start(SettingActivity::class.java)
        a.v<TextView>(R.id.tv_setting_1).performClick()
        assertEquals(page("privacy_agreement"), started(WebActivity::class.java).getStringExtra(WebActivity.urlKey))
        a.v<TextView>(R.id.tv_setting_2).performClick()
        assertEquals(page("user_agreement"), started(WebActivity::class.java).getStringExtra(WebActivity.urlKey))

        // The logout flow needs the products list, so the test waits until the screen has loaded
        // it before clicking.
        assertTrue(Backend.waitFor { a.products.isNotEmpty() })
        a.v<TextView>(R.id.tv_setting_4).performClick() // half-screen ad, then stage 2
        var d: Dialog? = null
        // Logout runs through two stages labelled 0/2 and 1/2, each with the same right-hand
        // button text.
        for (progress in listOf("0/2", "1/2")) {
            d = nextDialog(d)
            assertEquals(progress, d.text(R.id.tv_progress))
            assertEquals("继续退出", d.text(R.id.tv_right))
            // The token stays set during every stage; only finishing the last stage clears it.
            assertEquals("tok15", SPUtils.getData("token", ""))
            d.v<TextView>(R.id.tv_right).performClick() // reward ad, next stage
        }
        // After the second stage's click, no further dialog is expected: the user is logged out.
        assertLoggedOut(a)
    }

    // 16
    @Test
    fun cancellationCountsDownThenStagedFlowLogsOut() {
        SPUtils.putData("token", "tok16")
        val s = start(SettingActivity::class.java)
        idle() // the settings screen preloads the half-screen ad
        // This row starts CancellationActivity and finishes the settings screen at the same time.
        s.v<TextView>(R.id.tv_setting_5).performClick()
        val intent = started(CancellationActivity::class.java)
        assertTrue(s.isFinishing)
        // The captured intent is started by hand so the cancellation screen gets the same extras
        // as in the app.
        val a = start(CancellationActivity::class.java, intent)
        val sub = a.v<TextView>(R.id.tv_sub)
        // After 1.5 s the submit button is still disabled and its label ends in "s)", the seconds
        // left; after 11.5 s in total it is enabled with its final text.
        idle(1500)
        assertFalse(sub.isEnabled)
        assertTrue(sub.text.endsWith("s)"))
        idle(10_000)
        assertTrue(sub.isEnabled)
        assertEquals("我同意以上条款，并申请注销", sub.text.toString())

        // The staged flow needs dataList filled from the server before the button is pressed.
        assertTrue(Backend.waitFor { a.dataList.isNotEmpty() })
        sub.performClick()
        var d: Dialog? = null
        // Cancellation has three stages, 0/3 to 2/3, one more than logout.
        for (progress in listOf("0/3", "1/3", "2/3")) {
            d = nextDialog(d)
            assertEquals(progress, d.text(R.id.tv_progress))
            assertEquals("继续注销", d.text(R.id.tv_right))
            d.v<TextView>(R.id.tv_right).performClick()
        }
        assertLoggedOut(a)
    }

    // Rules: with ads on, a VIP gets no half-screen ad, so the countdown starts at once.
    @Test
    fun cancellationForVipWithAdsOnCountsDownThenLogsOut() {
        SPUtils.putData("token", "tok16v")
        // vip_member 1 marks the user as a VIP, which per the rule above skips the half-screen ad.
        SPUtils.putData("vip_member", 1)
        val a = start(CancellationActivity::class.java)
        val sub = a.v<TextView>(R.id.tv_sub)
        // 11 s is enough for the whole countdown with no ad in front of it.
        idle(11_000)
        assertTrue(sub.isEnabled)
        // The first tap only shows a toast and keeps the user in; the second tap, a second later,
        // logs out.
        sub.performClick()
        assertEquals("再次点击注销用户", ShadowToast.getTextOfLatestToast())
        idle(1000)
        sub.performClick()
        assertLoggedOut(a)
    }

    // 17
    @Test
    fun webPagesShowUrlTitleLoadingAndBridgeAndLeave() {
        // Even with hide set to true, the top bar rl_top is visible.
        val a = web(page("user_agreement"), hide = true).get()
        val view = a.v<WebView>(R.id.webView)
        assertEquals(page("user_agreement"), shadowOf(view).lastLoadedUrl)
        assertTrue(shadowOf(view).getJavascriptInterface("android") is JsInteration)
        assertEquals(View.VISIBLE, a.v<View>(R.id.rl_top).visibility)
        // The page opens a loading dialog holding a WebView wv_loading; the lookup on the next
        // line expects that view to exist.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        loading.v<WebView>(R.id.wv_loading)
        // The test calls the chrome client by hand: the received title goes into tv_title, and
        // progress 100 closes the loading dialog and hides the progress bar pb_p.
        shadowOf(view).webChromeClient.onReceivedTitle(view, "用户协议")
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        assertEquals("用户协议", a.v<TextView>(R.id.tv_title).text.toString())
        assertFalse(loading.isShowing)
        assertEquals(View.GONE, a.v<View>(R.id.pb_p).visibility)
        // A volume key, and a link to an app that is not installed, leave the page open.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException for an intent no activity resolves; the client still returns
        // true for the link and the page stays open.
        shadowOf(app).checkActivities(true)
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "weixin://dl/business"))
        assertFalse(a.isFinishing)
        // Back on a plain web page finishes it at once.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)

        // Web3Activity shows the title from KEY_TITLE and loads KEY_URL; unlike WebActivity, back
        // does not finish it but opens an exit dialog.
        val link = Backend.server.baseUrl() + "pages/product/1.html"
        val p = start(Web3Activity::class.java,
            Intent(app, Web3Activity::class.java).putExtra(Web3Activity.KEY_URL, link).putExtra(Web3Activity.KEY_TITLE, "示例产品一"))
        assertEquals("示例产品一", p.v<TextView>(R.id.tv_title).text.toString())
        assertEquals(link, shadowOf(p.v<WebView>(R.id.webView)).lastLoadedUrl)
        p.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(p.isFinishing)
        // The loading dialog is passed as old so that the exit dialog, and not the earlier one, is
        // taken.
        val exit = nextDialog(loading)
        exit.v<TextView>(R.id.tv_exit).performClick()
        assertTrue(p.isFinishing)
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 px, so that rows get view holders
     * bound; for a position that was not laid out, findViewHolderForAdapterPosition returns null
     * and !! fails the test.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    // 18
    @Test
    fun lockedProductUnlocksThroughRewardAdOpensAndReportsVisit() {
        val phone = "13900000018"
        SPUtils.putData("token", "tok18")
        SPUtils.putData("phone", phone)
        val a = start(ProductsActivity::class.java)
        val rv = a.v<RecyclerView>(R.id.rv_product_all)
        // The server's product list has five rows; row 1 is product 2 and row 3 is product 4.
        assertTrue(Backend.waitFor { rv.adapter!!.itemCount == 5 })
        var dialog: Dialog? = null
        // Product 2 (row 1), then product 4 (row 3): each reward ad opens its page once, and the
        // first unlock stays when the second is stored.
        for ((row, id, unlocked) in listOf(Triple(1, "2", "#2#"), Triple(3, "4", "#2##4#"))) {
            // Visits are counted from here, so earlier loops and other tests do not change the
            // expected plus two.
            val before = Backend.server.visits(id)
            assertEquals("立即解锁", row(rv, row).findViewById<TextView>(R.id.btn_p_get)!!.text.toString())
            // Tapping a locked row opens the unlock dialog, and confirming it plays the reward ad.
            row(rv, row).performClick()
            dialog = nextDialog(dialog)
            dialog.v<TextView>(R.id.btn_unlock_sure).performClick()
            assertTrue(Backend.waitFor { SPUtils.getData("unlock_all_id$phone", "", "key") == unlocked })
            assertEquals(
                Backend.server.baseUrl() + "pages/product/$id.html",
                started(Web3Activity::class.java).getStringExtra(Web3Activity.KEY_URL)
            )
            // The condition is never true, so this waits the full 1500 ms for late callbacks; the
            // result is ignored on purpose.
            Backend.waitFor(1500) { false } // every ad callback and visit report
            // next() returning null checks that the product page was started only once.
            assertNull(next())
            assertEquals(before + 2, Backend.server.visits(id)) // the click and the unlock
        }
        // After both unlocks, both rows switch their button label.
        for (row in listOf(1, 3)) {
            assertTrue(Backend.waitFor { row(rv, row).findViewById<TextView>(R.id.btn_p_get)!!.text.toString() == "去拿钱" })
        }
    }

    // 19
    @Test
    fun walletLeadsToWithdrawalAndItsRecords() {
        // A fresh wallet has no rows; tv_tx leads to withdrawal, and tv_resord there leads to an
        // empty record list.
        val w = start(WalletActivity::class.java)
        assertEquals(0, w.v<RecyclerView>(R.id.rv_data1).adapter!!.itemCount)
        w.v<TextView>(R.id.tv_tx).performClick()
        val wd = start(WithdrawalActivity::class.java, started(WithdrawalActivity::class.java))
        wd.v<TextView>(R.id.tv_resord).performClick()
        val r = start(WithdrawalRecordActivity::class.java, started(WithdrawalRecordActivity::class.java))
        assertEquals(0, r.v<RecyclerView>(R.id.rv_dataw).adapter!!.itemCount)
    }

    // 21
    @Test
    fun moneyTabShowsFlzxPageBehindLoadingDialog() {
        SPUtils.putData("main_flzx", page("main_flzx"), "key")
        // signedIn gives the token that the money page URL must carry.
        val token = signedIn("13900000021")
        val a = start(MainActivity::class.java)
        val tab = a.v<TextView>(R.id.tv_money)
        assertEquals(View.VISIBLE, tab.visibility)
        tab.performClick()
        // The tab click needs the main looper run before the selection and the loading dialog
        // show.
        idle()
        assertTrue(tab.isSelected)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        loading.v<WebView>(R.id.wv_loading)
        val money = a.supportFragmentManager.fragments.first { it is MoneyFragment }
        val view = money.requireView().findViewById<WebView>(R.id.webView)!!
        // The fragment adds the phone and token to the stored URL as a query, for example
        // page("main_flzx") plus ?phone=…&token=….
        assertEquals(page("main_flzx") + "?phone=13900000021&token=$token", shadowOf(view).lastLoadedUrl)
        // A finished page load closes the loading dialog.
        shadowOf(view).webViewClient.onPageFinished(view, page("main_flzx"))
        assertFalse(loading.isShowing)
        // The home tab's member answer (it offers dress-up once) lands in this test, not in the next.
        assertTrue(Backend.waitFor { SPUtils.getData("DressUp2Activity", 0, "key") == 1 })
    }

    // 22
    @Test
    fun adFramesFillWithPlaceholderAndRewardResultReachesThePage() {
        // csj_switch 1 turns ads on; the settings frames then hold a TextView placeholder, the
        // feed one inside FeedFrameLayout's own frameLayout.
        SPUtils.putData("csj_switch", 1, "key")
        SPUtils.putData("user_agreement", page("user_agreement"), "key")
        val s = start(SettingActivity::class.java)
        idle()
        assertEquals("广告", (s.v<FrameLayout>(R.id.fl_setting_1).getChildAt(0) as TextView).text.toString())
        assertEquals("广告", (s.v<FeedFrameLayout>(R.id.ffl_setting_1).frameLayout.getChildAt(0) as TextView).text.toString())

        s.v<TextView>(R.id.tv_setting_2).performClick()
        val c = Robolectric.buildActivity(WebActivity::class.java, started(WebActivity::class.java)).setup()
        val view = c.get().v<WebView>(R.id.webView)
        (shadowOf(view).getJavascriptInterface("android") as JsInteration).startFullScreenAd("3")
        idle()
        // A completed reward video leaves callback_status at 1 until the page comes back to the
        // front.
        assertEquals(1, SPUtils.getData<Int>("callback_status", 0)) // the reward video completed
        // On resume the activity passes the stored status to the page as getStatus('1') and then
        // sets callback_status back to 0.
        c.pause().resume() // back from the ad
        assertEquals("javascript:getStatus('1')", shadowOf(view).lastLoadedUrl)
        assertEquals(0, SPUtils.getData<Int>("callback_status", 0))
    }

    // Rules: the JS bridge methods that change state.
    @Test
    fun jsBridgeAnswersAdsOffOpensOnlyWebLinksAndLogsOut() {
        // With ads off, startFullScreenAd does not wait for an ad and answers the page with
        // getStatus('1') at once.
        SPUtils.putData("csj_switch", 0, "key")
        SPUtils.putData("token", "tokjs")
        val a = web(page("main_flzx")).get()
        val view = a.v<WebView>(R.id.webView)
        val js = shadowOf(view).getJavascriptInterface("android") as JsInteration
        js.startFullScreenAd("3")
        idle()
        assertEquals("javascript:getStatus('1')", shadowOf(view).lastLoadedUrl)
        // A tel: link starts nothing; an https link is opened as a browsable ACTION_VIEW intent.
        js.startH5("tel:10086")
        assertNull(next())
        js.startH5("https://example.com/a")
        val link = next()!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE))
        js.goWalletActivity()
        started(WalletActivity::class.java)
        // loginActivity clears the token, starts LoginPhoneActivity and finishes the web page.
        js.loginActivity()
        idle()
        started(LoginPhoneActivity::class.java)
        assertEquals("", SPUtils.getData("token", ""))
        assertTrue(a.isFinishing)
    }

    // Rules: ProductTool's staged exit dialog.
    @Test
    fun exitDialogCancelOpensWelfarePageAndIdleDialogRedirectsAfterSixSeconds() {
        // The welfare URL gets the stored phone and token added as a query when the exit dialog
        // opens it.
        SPUtils.putData("main_flzx", "http://flzx.test/", "key")
        SPUtils.putData("token", "tok31")
        SPUtils.putData("phone", "13900000031")
        val a = start(WalletActivity::class.java)
        var left = -1
        // ProductTool is given a callback, which here records the number passed to displayExit.
        ProductTool { left = it }.displayExit(5, a)
        val d = nextDialog(null)
        // tv_exit opens the welfare page but keeps the dialog up and does not call the callback.
        d.v<TextView>(R.id.tv_exit).performClick()
        assertEquals(
            "http://flzx.test/?phone=13900000031&token=tok31",
            started(WebActivity::class.java).getStringExtra(WebActivity.urlKey)
        )
        assertTrue(d.isShowing)
        assertEquals(-1, left)
        // tv_right closes the dialog and calls the callback with the number given to displayExit,
        // here 5.
        d.v<TextView>(R.id.tv_right).performClick()
        assertFalse(d.isShowing)
        assertEquals(5, left)

        val before = Backend.server.visits("1")
        // A second dialog, this time left untouched.
        ProductTool { left = it }.displayExit(3, a)
        val idleDialog = nextDialog(d)
        // After 7 s, past the six-second limit, the dialog has closed itself and started the
        // products list and then product 1's page. The callback was not called, so left stays 5,
        // and a visit to product 1 is reported.
        idle(7000)
        assertEquals( // the latest start first: the product page over the products list
            Backend.server.baseUrl() + "pages/product/1.html",
            started(Web3Activity::class.java).getStringExtra(Web3Activity.KEY_URL)
        )
        started(ProductsActivity::class.java)
        assertFalse(idleDialog.isShowing)
        assertEquals(5, left)
        assertTrue(Backend.waitFor { Backend.server.visits("1") > before })
    }

    // Rules: with ads off, logout needs a second tap instead of the staged dialogs.
    @Test
    fun logoutWithAdsOffAsksForSecondTap() {
        // With csj_switch 0 the first tap only shows a toast and keeps the token; a second tap a
        // second later logs out.
        SPUtils.putData("csj_switch", 0, "key")
        SPUtils.putData("token", "tok32")
        val a = start(SettingActivity::class.java)
        val out = a.v<TextView>(R.id.tv_setting_4)
        out.performClick()
        assertEquals("再次点击退出登录", ShadowToast.getTextOfLatestToast())
        assertEquals("tok32", SPUtils.getData("token", ""))
        idle(1000)
        out.performClick()
        assertLoggedOut(a)
    }
}
