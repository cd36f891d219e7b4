package cn.calnolor.memory.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.manager.EventModelManager
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.model.EventModel
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.BannerTool2
import cn.calnolor.memory.tool.csj.FeedTool3
import cn.calnolor.memory.tool.imageToFile
import cn.calnolor.memory.tool.setChangeListener
import cn.calnolor.memory.tool.time.TimeWheelView
import memory.ui.core.dialog.CustomDialog
import kotlinx.android.synthetic.main.activity_add_event.*
import org.jetbrains.anko.startActivity
import java.io.BufferedInputStream
import java.io.InputStream

/**
 * Screen for creating or editing one event: an eventId of 0 means a new event prefilled from the
 * name extra, any other id loads that stored event, and saveEvent writes it back and updates the
 * user's home-page event.
 */
class AddEventActivity : BaseActivity() {

    /**
     * Collects the file paths that onActivityResult gets from imageToFile, one per decoded image.
     */
    private var imagePaths = mutableListOf<String>()

    private var eventName = ""

    /**
     * Read from the KEY_ID extra, and 0 when the extra is missing, which selects create mode.
     */
    private var eventId = 0L
    /**
     * Event time in seconds since the epoch, set on open and replaced whenever the date dialog is
     * confirmed.
     */
    private var eventTime = 0L

    /**
     * Holds the stored event in edit mode and stays null in create mode; saveEvent uses this to
     * choose between update and insert.
     */
    private var event: EventModel? = null

    /**
     * Key for both the user lookup and the phone field written onto the saved event.
     */
    private var phone = ""

    /**
     * Intent extra keys: KEY_NAME carries a string title and KEY_ID carries a long event id.
     */
    companion object {
        var KEY_NAME = "name"
        var KEY_ID = "id"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_event
    }

    override fun initViews() {
        super.initViews()
        //设置广告
        if (SPUtils.getData("csj_switch", 1, "key") == 1 ) {
            // Ads appear only when the csj_switch preference reads 1 and vip_member reads 0, and
            // both defaults give those values, so a fresh install shows ads.
            if (SPUtils.getData("vip_member", 0) == 0) {
                BannerTool2.setBanner(fl_add_event_1, this, 38, 0)
                FeedTool3.setFeedRecycler(ffl_add_event_1, this, 48, 180)
                FeedTool3.setFeedRecycler(ffl_add_event_2, this, 48, 180)
                /**插屏广告*/
                AdHalfScreenTool.startHalfScreen(this)
            }

        }

        //当前用户手机号
        phone = SPUtils.getData("phone", "")
        //事件id
        eventId = intent.getLongExtra(KEY_ID, 0)
        // Create mode: the title comes from the extra and the date label starts at the current
        // second.
        if (eventId == 0L) {
            val name = intent.getStringExtra(KEY_NAME)
            ed_event.setText(name)

            //以当前时间作为事件时间
            eventTime = System.currentTimeMillis() / 1000
            //设置时间日期
            val date = TimeTool().timestampToTime2(eventTime.toString(), "yyyy-MM-dd")

            //计算星期
            val week = TimeTool().timestampToweek(eventTime.toString())

            //设置内容
            tv_add_1.text = "$date ($week)"

        } else {
            // Edit mode relies on a row existing for this id, since the following lines
            // dereference event with !!.
            event = EventModelManager().query(eventId)
            //从数据库里查看是否已经设置了首页事件
            val user = UserModelManager().query(phone)

            //设置名称
            ed_event.setText(event!!.eventName)
            //设置记录时间
            eventTime = event!!.eventTime
            //设置时间日期
            val date = TimeTool().timestampToTime2(eventTime.toString(), "yyyy-MM-dd")

            //计算星期
            val week = TimeTool().timestampToweek(eventTime.toString())

            //设置内容
            tv_add_1.text = "$date ($week)"

            //设置首页事件选中状态
            iv_add_2.isSelected = user.isTop == eventId

            //设置周年选中状态
            iv_time_2.isSelected = event!!.isAdd1

            UserModelManager().update(user)
        }

        //设置文字监听
        ed_event.setChangeListener {
            eventName = it
            // The clear button is shown only while the field holds text.
            if (eventName.isEmpty()) {
                iv_cancel.visibility = View.GONE
            } else {
                iv_cancel.visibility = View.VISIBLE
            }
        }

        //设置首页事件监听
        iv_add_2.clickWithTrigger {
            // Only flips the view state; the home-page choice is stored when saveEvent runs.
            iv_add_2.isSelected = !iv_add_2.isSelected
        }

        //设置是否每年计算周年
        iv_time_2.clickWithTrigger {
            // This selection decides in saveEvent whether a past event's happenTime stays at
            // eventTime or moves a year on.
            iv_time_2.isSelected = !iv_time_2.isSelected
        }

        //取消按键
        iv_cancel.clickWithTrigger {
            ed_event.setText("")
        }

        //设置名称
        tv_add_event_name_3.clickWithTrigger {
            ed_event.setText("第一次相识")
        }
        tv_add_event_name_4.clickWithTrigger {
            ed_event.setText("第一次接吻")
        }

        //选择图片
        iv_add_3.clickWithTrigger {
            startActivity<ImgActivity>()
        }

        //保存事件
        tv_add_event.clickWithTrigger {
            saveEvent()
        }


        //点击日期时弹出时间选择器
        showDatePicker()
    }

    /**
     * Only request code 11 with RESULT_OK is handled, and its returned content Uri becomes a saved
     * image file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 11 && resultCode == Activity.RESULT_OK -> {
                //保存图片到路径; a result without an image, or one that cannot be decoded, is ignored
                val bitmap = decodeBitmap(data?.data) ?: return
                val imagePath = imageToFile(bitmap, this)

                imagePaths.add(imagePath!!)
            }
        }
    }

    /**
     * Any exception, including a null uri hitting !!, is printed and the method returns whatever
     * bitmap was assigned before it, or null.
     */
    private fun decodeBitmap(uri: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri!!)
            val bis = BufferedInputStream(inputStream)

            // 通过options来设置图片的解析方式
            val options = BitmapFactory.Options()
            // A sample size of 2 decodes at half width and half height, so a 4000×3000 image
            // becomes 2000×1500.
            options.inSampleSize = 2

            // decodeStream returns null when the data cannot be decoded, which onActivityResult
            // treats as nothing to save.
            bitmap = BitmapFactory.decodeStream(bis, null, options)

            bis.reset()

            bitmap = BitmapFactory.decodeStream(inputStream)

            inputStream!!.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing the content stream releases the buffered wrapper around it too.
            inputStream?.close()
        }

        return bitmap
    }

    /**
     * Attaches a click handler to the date label that opens the wheel dialog; confirming it
     * replaces eventTime and redraws the label the same way initViews does.
     */
    private fun showDatePicker() {

        tv_add_1.clickWithTrigger {
            CustomDialog(this, R.layout.item_add_time) { dialog ->
                val tvCancel = dialog.findViewById(R.id.tv_dialog_3) as TextView
                val tvOk = dialog.findViewById(R.id.tv_time_ok) as TextView
                val timeWheelView = dialog.findViewById(R.id.time_wheel_view) as TimeWheelView

                //当前时间
                val date = (System.currentTimeMillis() / 1000).toString()

                //设置时间选择器样式
                timeWheelView.setIsDate(true)

                // The wheel always starts at the current time, even when an existing event with an
                // earlier date is being edited.
                timeWheelView.setCurrentTime(date)

                timeWheelView.setIsDate(true)
                // The cancel view serves here as the dialog's title text.
                tvCancel.text = "日期"

                //按下确定按钮的时候
                tvOk.clickWithTrigger {
                    //获取选择的时间
                    eventTime = timeWheelView.getLongTime()
                    //设置时间日期
                    val date = TimeTool().timestampToTime2(eventTime.toString(), "yyyy-MM-dd")

                    //计算星期
                    val week = TimeTool().timestampToweek(eventTime.toString())

                    //设置内容
                    tv_add_1.text = "$date ($week)"


                    dialog.dismiss()
                }

            }.show()

        }
    }

    /**保存事件*/
    private fun saveEvent() {
        //获取输入框
        val name = ed_event.text.toString().trim()
        // A blank or whitespace-only title shows a toast and saves nothing.
        if (name.isEmpty()) {
            SPUtils.toastShortCenter("请输入标题")
            return
        }

        //编辑时沿用原事件,否则新建事件
        var eventModel = EventModel()
        // Reusing the loaded object keeps its id so the later update hits the same row; new events
        // start with isComplete false.
        if (event != null) {
            eventModel = event!!
        } else {
            eventModel.isComplete = false
        }

        // This value becomes createTime, serves as the reference for the past-date check below and
        // is one of the keys in the duplicate lookup.
        val time =  TimeTool().getNoHourTime(System.currentTimeMillis()/1000)
        eventModel.createTime = time

        //记录事件时间
        eventModel.eventTime = eventTime

        //周年
        if (time > eventTime) {
            //未选中时按下一年的同一天计算
            if (!iv_time_2.isSelected) {
                // The year is taken from eventTime, not from today: an event in year Y on MM-dd
                // gets happenTime at (Y+1)-MM-dd, even if that date has also already passed.
                val year1 = TimeTool().timestampToTime2(eventTime.toString(), "yyyy")!!.toInt() + 1

                val data2 =  TimeTool().timestampToTime2(eventTime.toString(), "MM-dd")
                val date = ("$year1-$data2")

                val x = TimeTool().getTimestamp(date, "yyyy-MM-dd")
                eventModel.happenTime = x!!.toLong()
            } else {
                // With the anniversary toggle on, a past event keeps its original time as
                // happenTime.
                eventModel.happenTime = eventTime
            }

        } else {
            // An event not earlier than time uses its own time as happenTime.
            eventModel.happenTime = eventTime
        }

        eventModel.isAdd1 = iv_time_2.isSelected

        eventModel.eventName = name
        eventModel.phone = phone

        //从数据库里查看是否已经设置了首页事件
        val user = UserModelManager().query(phone)

        // A non-empty "bitmap" preference wins as the theme; otherwise the user's displayBg is
        // copied.
        val theme = SPUtils.getData("bitmap", "")
        if (theme.isEmpty()) {
            eventModel.theme = user.displayBg
        } else {
            eventModel.theme = SPUtils.getData("bitmap", "")
        }

        if (event != null) {
            EventModelManager().update(eventModel)
        } else {
            // A match on phone, createTime, eventTime and name blocks the insert with a toast and
            // leaves the screen open.
            val data = EventModelManager().queryPhone_CreateTime(phone, time, eventTime, name)
            //创建事件
            if (data != null && data.size > 0) {
                SPUtils.toastLong("事件已存在,请勿重复添加")
                return
            }
            // join blocks until the insert has finished, so the lookup that follows can find the
            // new row.
            EventModelManager().insert(eventModel).join()
        }

        // The row is queried again to get its id once the insert thread has finished, because
        // insert() does not return the id.
        val data2 = EventModelManager().queryPhone_CreateTime(phone, time, eventTime, name)

        //是否替换首页事件
        if (iv_add_2.isSelected &&
            data2 != null && data2.size > 0) {
            // isTop is written when the toggle is selected. Left unselected, it keeps the user's
            // current value, unless this edit turned the toggle off on the home-page event itself.
            user.isTop = data2[0].id
        } else if (!iv_add_2.isSelected && event != null && user.isTop == event!!.id) {
            // -1 clears the home-page event.
            user.isTop = -1L
        }

        // The user record is written on every path that reaches here, then the screen closes.
        UserModelManager().update(user)
        finish()
    }

}
