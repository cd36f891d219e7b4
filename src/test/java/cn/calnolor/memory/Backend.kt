package cn.calnolor.memory

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import cn.calnolor.memory.manager.EventModelManager
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.manager.UserTool
import cn.calnolor.memory.model.EventModel
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.stub.StubServer
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.csj.AdFullScreenTool
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.RewardTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64

/** The backend stand-in on a free port of this machine, shared by the tests of one JVM. */
object Backend {
    /**
     * lazy makes one server per JVM. Its first access binds port 0 so the system picks a free
     * port. The property is set inside also, before any caller receives the server, so anything
     * reading memory.base_url afterwards sees the bound address.
     */
    val server: StubServer by lazy {
        StubServer(0).start().also { System.setProperty("memory.base_url", it.baseUrl()) }
    }

    /** Runs the main looper (and real time, for the network threads) until [done] or [ms] pass. */
    fun waitFor(ms: Long = 5000, done: () -> Boolean): Boolean {
        // The deadline uses wall-clock time because the network threads run on real time, not on
        // the looper's paused clock.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper clock on by 50 ms and runs what is due, then sleeps 20 ms
            // of real time so background threads can post their results. As a result, the looper
            // clock runs ahead of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        // A last check after the deadline, so a result that arrived during the final sleep still
        // counts.
        return done()
    }

    fun snapshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        // maxOf(..., 1) keeps the bitmap at least 1×1, because createBitmap rejects a zero width
        // or height, which a decor view that was never laid out would have.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // mkdirs creates target/screens on first use and does nothing when the directory already
        // exists.
        file.parentFile.mkdirs()
        // use closes the stream even if compress throws; the quality of 100 has no effect for PNG,
        // which is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

// Helpers the test classes share.

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Points the app at the stand-in before its first request, and drops the one static listener each
 * ad tool keeps, so that no screen of an earlier test answers.
 */
fun freshStart() {
    // Reading the property is what triggers the lazy start; the value itself is dropped.
    Backend.server
    RewardTool.setOnListener(null)
    AdHalfScreenTool.setOnListener(null)
    AdFullScreenTool.setOnListener(null)
}

/** Runs the main looper on by [ms]; the click filter drops a second click on one view within 500 ms. */
fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * The !! turns a missing id into an immediate failure at the lookup rather than later, where the
 * view is used.
 */
fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!
fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

/**
 * setup() takes the activity through create, start, resume and becoming visible, so the returned
 * activity is on screen and laid out.
 */
fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

/** The activity the app started last, taken off Robolectric's list; null when none. */
fun next(): Intent? = shadowOf(app).nextStartedActivity

/** Waits for the app to start an activity, checks that it is [cls] and returns its intent. */
fun started(cls: Class<out Activity>): Intent {
    var intent: Intent? = null
    // The default 5000 ms wait applies. The lambda keeps only the intent it popped, so any later
    // started activity stays queued for the next call.
    assertTrue(Backend.waitFor { intent = next(); intent != null })
    // The class name comes from the intent's component, so an intent without one fails here on
    // null.
    assertEquals(cls.name, intent!!.component?.className)
    return intent!!
}

/**
 * Midnight of the given date in the JVM's default zone, in epoch seconds; the same date gives
 * different values under different zones.
 */
fun epoch(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

/**
 * The default empty phone selects the local user's rows.
 */
fun events(phone: String = ""): List<EventModel> = EventModelManager().queryAll_phone(phone)

/**
 * single() throws when no event, or more than one event, has the name, so a duplicate shows up as
 * a failure here.
 */
fun event(name: String): EventModel = events().single { it.eventName == name }

/**
 * The local user the launcher creates (addNewUser with no phone, and its 情人节); with [daysAgo], also
 * the start date that many days back and the milestones the first profile saves with it.
 */
fun localUser(daysAgo: Long? = null) {
    UserTool.addNewUser("")
    // The wait covers both the user row and its single starting event, so later counts start from
    // exactly 1.
    assertTrue(Backend.waitFor { UserModelManager().query("") != null && events().size == 1 })
    if (daysAgo == null) return
    val user = UserModelManager().query("")
    // For example, daysAgo = 10 stores midnight ten days before today.
    user.startTime = epoch(LocalDate.now().minusDays(daysAgo))
    UserModelManager().update(user)
    // This adds the milestone events, raising the count from 1 to 6 as awaited below.
    UserTool.subStartEvent("")
    assertTrue(Backend.waitFor { events().size == 6 })
}

/**
 * What LoginPhone2Activity leaves behind on a right code: the local user and its events copied to
 * [phone], the token the stand-in issued and the phone stored. Returns the token.
 */
fun signedIn(phone: String): String {
    // The local user is created only when missing, so callers that already ran localUser(n) keep
    // their start date and milestones.
    if (UserModelManager().query("") == null) localUser()
    val api = RetrofitUtil.retrofitService
    // blockingFirst makes each call synchronous on the test thread; the key from the code request
    // feeds the login below.
    val key = api.sendPhoneCode(phone).blockingFirst().data
    val token = api.loginByShanYan(key, Backend.server.codeFor(phone), phone, app.packageName, "test", 30).blockingFirst().token
    UserTool.addNewUser(phone)
    SPUtils.putData("token", token)
    SPUtils.putData("phone", phone)
    // The phone is stored twice: once in the default store and once in the store named "key".
    SPUtils.putData("phone", phone, "key")
    // The copy counts as complete once the phone's event count equals the local user's.
    assertTrue(Backend.waitFor { UserModelManager().query(phone) != null && events(phone).size == events().size })
    return token
}

/** A one-pixel PNG in [a]'s cache, as a gallery would hand it over. */
fun smallPng(a: Activity) = File(a.cacheDir, "pick.png").apply {
    // The bytes are decoded on each call and overwrite pick.png, so repeated calls in one activity
    // return the same file.
    writeBytes(Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    ))
}
