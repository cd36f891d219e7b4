/*
 * Exercises the event screens against the local database. Most tests seed a local user with a
 * start date 400 days back, which yields the starting event plus five milestones. Each test opens
 * a screen with start, drives its views by id, and checks both what the views show and what the
 * managers read back. The private helpers read list rows by scrolling each position into view,
 * pull the names off the main list, and turn the date wheel to a chosen day.
 */
package cn.calnolor.memory

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.memory.manager.EventModelManager
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.model.EventModel
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.time.TimeWheelView
import cn.calnolor.memory.view.AddEventActivity
import cn.calnolor.memory.view.EventDetailsActivity
import cn.calnolor.memory.view.HeadNameActivity
import cn.calnolor.memory.view.ImgActivity
import cn.calnolor.memory.view.Main2Activity
import cn.calnolor.memory.view.WallpaperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** The event list, adding/editing an event, its details, names and avatars, wallpaper. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {

    /**
     * Runs before each test, so the stored ad switch is 0 whatever an earlier test stored.
     */
    @Before
    fun adsOff() = SPUtils.putData("csj_switch", 0, "key")

    @Test
    fun eventListFollowsSortTypeAndCompletionFilter() {
        // At 400 days, the 1-month, half-year and 1-year milestones are past, while the 2- and
        // 3-year ones are still ahead.
        localUser(400)
        // createTime and eventTime of 1 make this the earliest-added event, while a happenTime 900
        // days ahead puts it after every milestone by date.
        EventModelManager().insert(EventModel().apply {
            phone = ""; eventName = "旧事"; createTime = 1; eventTime = 1; happenTime = epoch(LocalDate.now().plusDays(900))
        })
        assertTrue(Backend.waitFor { events().size == 7 })
        var names = names(start(Main2Activity::class.java))
        // The default order lists the past milestones first, and the event 900 days ahead comes
        // last.
        assertEquals(listOf("恋爱1个月", "恋爱半年", "恋爱1周年"), names.take(3))
        assertEquals("旧事", names.last())
        assertEquals(7, names.size)

        val user = UserModelManager().query("")
        user.sortType = "按添加时间"
        // Turning on isComplete drops the three past milestones and leaves four events; sorted by
        // add time, the one with createTime 1 comes first.
        user.isComplete = true
        UserModelManager().update(user)
        // A new screen is built so that it reads the updated user.
        names = names(start(Main2Activity::class.java))
        assertEquals("旧事", names.first())
        assertEquals(setOf("旧事", "情人节", "恋爱2周年", "恋爱3周年"), names.toSet())
        assertEquals(4, names.size)
    }

    @Test
    fun eventListPinsDeletesOpensAndAdds() {
        localUser(400)
        val a = start(Main2Activity::class.java)
        // Before pinning, the last row is 恋爱3周年, the latest milestone by date.
        rows(a, R.id.rv_data2).last().v<View>(R.id.iv_top).performClick()
        // 2000 ms lets the reload after pinning finish before the list is read again.
        idle(2000)
        assertEquals("恋爱3周年", names(a).first())
        val pinned = event("恋爱3周年").id
        // The user's isTop holds the id of the pinned event.
        assertEquals(pinned, UserModelManager().query("").isTop)

        rows(a, R.id.rv_data2)[0].v<View>(R.id.rel).performClick()
        val details = started(EventDetailsActivity::class.java)
        // The details screen receives the pinned event's id under its extra key.
        assertEquals(pinned, details.getLongExtra(EventDetailsActivity.getExtraIdKey(), 0))

        // The start date moved to 10 days ago: the reload after a delete shows two digits, no third.
        UserModelManager().update(UserModelManager().query("").apply { startTime = epoch(LocalDate.now().minusDays(10)) })
        // With 恋爱3周年 pinned on top, row 1 is 恋爱1个月, the row this deletes.
        rows(a, R.id.rv_data2)[1].v<View>(R.id.iv_del).performClick()
        // The day count is split across digit views: tv_num1 and tv_num2 together read "10" for
        // ten days.
        assertEquals("10", a.v<TextView>(R.id.tv_num1).text.toString() + a.v<TextView>(R.id.tv_num2).text)
        assertEquals(View.GONE, a.v<View>(R.id.tv_num3).visibility)
        val left = names(a)
        // Six events minus the deleted one.
        assertEquals(5, left.size)
        assertFalse("恋爱1个月" in left)
        assertTrue(events().none { it.eventName == "恋爱1个月" })

        // The add screen receives the suggested title 第一次接吻.
        a.v<View>(R.id.tv_add_event_name_2).performClick()
        val add = started(AddEventActivity::class.java)
        assertEquals("第一次接吻", add.getStringExtra(AddEventActivity.KEY_NAME))
    }

    @Test
    fun addEventNeedsTitleTakesDateTogglesAndThemeAndRefusesDuplicates() {
        localUser(400)
        // KEY_NAME pre-fills the title field.
        val a = start(AddEventActivity::class.java, Intent().putExtra(AddEventActivity.KEY_NAME, "第一次相识"))
        val title = a.v<EditText>(R.id.ed_event)
        assertEquals("第一次相识", title.text.toString())
        title.setText("")
        // Saving with an empty title is refused with a toast, and the screen stays open.
        a.v<View>(R.id.tv_add_event).performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)

        title.setText("领证")
        val picked = pickDate(a, LocalDate.of(2020, 5, 20))
        // The label shows the ISO date followed by its weekday.
        assertEquals("2020-05-20 (星期三)", a.v<TextView>(R.id.tv_add_1).text.toString())
        // Both toggles start unselected, and one click selects each.
        a.v<View>(R.id.iv_time_2).performClick()
        a.v<View>(R.id.iv_add_2).performClick()
        assertTrue(a.v<View>(R.id.iv_time_2).isSelected && a.v<View>(R.id.iv_add_2).isSelected)

        a.v<View>(R.id.iv_add_3).performClick()
        // ImgActivity is built from the intent the add screen started, so it receives the same
        // extras.
        val img = start(ImgActivity::class.java, started(ImgActivity::class.java))
        // Row 2 is the third theme, bg_3, which is stored under "bitmap" as its resource id
        // string.
        rows(img, R.id.rv_img)[2].performClick()
        assertEquals(R.drawable.bg_3.toString(), SPUtils.getData("bitmap", ""))
        assertTrue(img.isFinishing)

        // Waiting 1000 ms clears the 500 ms click filter on the save button clicked earlier.
        idle(1000)
        a.v<View>(R.id.tv_add_event).performClick()
        assertTrue(a.isFinishing)
        assertTrue(Backend.waitFor { events().any { it.eventName == "领证" } })
        val saved = event("领证")
        // Both times hold the picked midnight.
        assertEquals(picked, saved.eventTime)
        assertEquals(picked, saved.happenTime)
        assertTrue(saved.isAdd1)
        assertEquals(R.drawable.bg_3.toString(), saved.theme)
        // Saving with the home-page toggle on pins the event through isTop.
        assertEquals(saved.id, UserModelManager().query("").isTop)

        // Edited with the home-page toggle turned off, it gives up the home page.
        val edit = start(AddEventActivity::class.java, Intent().putExtra(AddEventActivity.KEY_ID, saved.id))
        assertTrue(edit.v<View>(R.id.iv_add_2).isSelected)
        edit.v<View>(R.id.iv_add_2).performClick()
        edit.v<View>(R.id.tv_add_event).performClick()
        assertTrue(edit.isFinishing)
        // -1 means no event is pinned.
        assertEquals(-1L, UserModelManager().query("").isTop)

        // Without extras, the screen adds a new event.
        val again = start(AddEventActivity::class.java)
        again.v<EditText>(R.id.ed_event).setText("领证")
        pickDate(again, LocalDate.of(2020, 5, 20))
        again.v<View>(R.id.tv_add_event).performClick()
        assertEquals("事件已存在,请勿重复添加", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
        // The count is still 7: the six seeded events plus 领证, with the duplicate not saved.
        assertEquals(7, events().size)
    }

    @Test
    fun editingAnEventUpdatesItsRow() {
        localUser(400)
        val id = event("情人节").id
        val a = start(AddEventActivity::class.java, Intent().putExtra(AddEventActivity.KEY_ID, id))
        val title = a.v<EditText>(R.id.ed_event)
        assertEquals("情人节", title.text.toString())
        title.setText("情人节约会")
        a.v<View>(R.id.tv_add_event).performClick()
        assertTrue(a.isFinishing)
        // Editing by KEY_ID renames the same row rather than adding one, so the count stays at 6.
        assertEquals("情人节约会", EventModelManager().query(id).eventName)
        assertEquals(6, events().size)
    }

    @Test
    fun eventDetailsCountDaysAndEditOrDelete() {
        localUser(400)
        val past = event("恋爱1个月")
        val ahead = event("恋爱3周年")
        val a = details(past.id)
        assertEquals("恋爱1个月", a.v<TextView>(R.id.tv_event_name).text.toString())
        assertEquals("天前", a.v<TextView>(R.id.tv_ti).text.toString())
        // The screen shows the day count without a sign; daysTo is negative for a past date, so it
        // is negated here.
        assertEquals(-daysTo(past.happenTime), a.v<TextView>(R.id.tv_event_day).text.toString().toLong())
        val b = details(ahead.id)
        assertEquals("天后", b.v<TextView>(R.id.tv_ti).text.toString())
        // For a future date, daysTo is positive and shown as it is.
        assertEquals(daysTo(ahead.happenTime), b.v<TextView>(R.id.tv_event_day).text.toString().toLong())

        b.v<View>(R.id.iv_update).performClick()
        val edit = started(AddEventActivity::class.java)
        assertEquals(ahead.id, edit.getLongExtra(AddEventActivity.KEY_ID, 0))
        // Opening the editor closes the details screen.
        assertTrue(b.isFinishing)

        a.v<View>(R.id.iv_delete).performClick()
        assertTrue(a.isFinishing)
        // The deletion completes in the background, so the test waits until query returns null.
        assertTrue(Backend.waitFor { EventModelManager().query(past.id) == null })
    }

    @Test
    fun namesAndAlbumAvatarAreSavedOnTheUser() {
        localUser(400)
        UserModelManager().update(UserModelManager().query("").apply { nameMan = "" }) // a head with no name yet
        val a = start(HeadNameActivity::class.java)
        a.v<View>(R.id.tv_name1).performClick()
        val nameDialog = ShadowDialog.getLatestDialog()
        // Confirming with an empty field shows a toast and keeps the dialog open.
        nameDialog.v<View>(R.id.tv_input_name_dialog_confirm).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertTrue(nameDialog.isShowing)
        nameDialog.v<EditText>(R.id.edt_input_name_dialog).setText("小红")
        // The second confirm comes 1000 ms later, so the click filter does not drop it.
        idle(1000)
        nameDialog.v<View>(R.id.tv_input_name_dialog_confirm).performClick()
        assertFalse(nameDialog.isShowing)
        assertEquals("小红", a.v<TextView>(R.id.tv_name1).text.toString())

        a.v<View>(R.id.tv_head1).performClick()
        ShadowDialog.getLatestDialog().v<View>(R.id.tv_dialog_get_pic_album).performClick()
        // The album choice starts a pick for a result, which the test answers by hand.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = Uri.fromFile(smallPng(a))
        // Answering with a file URI makes the screen start a crop on that same URI.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        val crop = shadowOf(a).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(photo, crop.intent.data)
        // The crop writes to the URI given in EXTRA_OUTPUT, so PNG bytes are registered there for
        // the screen to read back.
        val cropped = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        shadowOf(a.contentResolver).registerInputStream(cropped, smallPng(a).inputStream())
        val head = a.v<ImageView>(R.id.iv_head1)
        // Settles pending work so that before is the drawable shown ahead of the crop result.
        idle(500)
        val before = head.drawable
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null)
        // The view must end up with a new drawable object, not the one it showed before.
        assertTrue(Backend.waitFor { head.drawable != null && head.drawable !== before })

        // The other slot's crop is cancelled: its stored head stays.
        a.v<View>(R.id.tv_head2).performClick()
        ShadowDialog.getLatestDialog().v<View>(R.id.tv_dialog_get_pic_album).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        // A cancelled crop stores nothing for this slot, so headMan keeps the drawable default
        // checked below.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        // Submitting saves the names and heads on the user and closes the screen.
        a.v<View>(R.id.tv_sub_head_name).performClick()
        assertTrue(a.isFinishing)
        val user = UserModelManager().query("")
        assertEquals("小红", user.nameGirl)
        assertEquals("", user.nameMan)
        // The message argument prints the stored path on failure; the cropped head is kept as a
        // .jpg file.
        assertTrue(user.headGirl, user.headGirl.endsWith(".jpg"))
        assertEquals(R.drawable.man.toString(), user.headMan)
    }

    @Test
    fun cameraPhotoReachesTheCropAfterTheScreenIsRecreated() {
        localUser(400)
        // Permissions are granted up front so that the camera choice goes straight to the capture
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(HeadNameActivity::class.java).setup()
        screen.get().v<View>(R.id.tv_head2).performClick()
        ShadowDialog.getLatestDialog().v<View>(R.id.tv_dialog_get_pic_camera).performClick()
        val camera = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // recreate destroys and rebuilds the activity, as after a configuration change; the result
        // below goes to the new instance.
        screen.recreate()
        // The result arrives with no data intent, so the crop has to take its source from the
        // output URI kept across the recreate.
        shadowOf(screen.get()).callOnActivityResult(10, Activity.RESULT_OK, null)
        val crop = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), crop.intent.data)
    }

    @Test
    fun wallpaperAddsFromGalleryAndStoresTheDisplayBackground() {
        localUser(400)
        val a = start(WallpaperActivity::class.java)
        // There are six built-in backgrounds before any pick.
        assertEquals(6, rows(a, R.id.rv_w).size)
        a.v<View>(R.id.iv_add_bg).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Picking a readable image adds a seventh row.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(smallPng(a))))
        val added = rows(a, R.id.rv_w)
        assertEquals(7, added.size)

        // Clicking the new row makes it the display background.
        added[6].performClick()
        val user = UserModelManager().query("")
        assertEquals(7, user.bgList.size)
        assertEquals(user.bgList[6], user.displayBg)
        // For a picked image, displayBg is a file path, unlike the resource ids of the built-ins,
        // and that file must exist.
        assertTrue(File(user.displayBg).exists())
        val marks = rows(a, R.id.rv_w).map { it.v<View>(R.id.iv_selected).visibility }
        // Only the selected row shows its mark.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE), marks)
    }

    /**
     * Whole days from today to the event's local date, negative for the past; an event 30 days
     * back gives -30.
     */
    private fun daysTo(seconds: Long) =
        ChronoUnit.DAYS.between(LocalDate.now(), Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate())

    private fun details(id: Long) =
        start(EventDetailsActivity::class.java, Intent().putExtra(EventDetailsActivity.getExtraIdKey(), id))

    /** The shown rows of the list [id], each scrolled into view before it is read. */
    private fun rows(a: Activity, id: Int): List<View> {
        // Idling first lets a pending adapter update land.
        idle(100)
        val rv = a.v<RecyclerView>(id)
        // RecyclerView binds only positions on screen, so each position is scrolled into view
        // before its holder is looked up; without that, the !! below would fail.
        return (0 until rv.adapter!!.itemCount).map {
            rv.scrollToPosition(it)
            idle(100)
            rv.findViewHolderForAdapterPosition(it)!!.itemView
        }
    }

    private fun names(a: Activity) = rows(a, R.id.rv_data2).map { it.v<TextView>(R.id.tv_event_name).text.toString() }

    /** Opens the date dialog, turns its wheels to [date] and confirms; returns the date's seconds. */
    private fun pickDate(a: Activity, date: LocalDate): Long {
        a.v<View>(R.id.tv_add_1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // setCurrentTime takes the epoch seconds as a string.
        dialog.v<TimeWheelView>(R.id.time_wheel_view).setCurrentTime(epoch(date).toString())
        dialog.v<View>(R.id.tv_time_ok).performClick()
        assertFalse(dialog.isShowing)
        // Returns the same midnight seconds the wheel was set to, for comparison with the saved
        // event.
        return epoch(date)
    }
}
