/*
 * Sets up a profile screen where the user picks a start date and sets head images and names for a
 * left (girl) side and a right (man) side, then saves them to the user model. initViews wires the
 * clicks and either shows the stored date for a known phone or shows the agreement dialog. Image
 * results come back through onActivityResult: codes 10 and 11 start a crop, and code 13 decodes
 * the crop output and records cropPath for the side given by isLeftSide. Chosen values stay in the
 * activity's fields until saveUserInfo copies the non-empty ones into the model, opens
 * MainActivity and finishes. onResume reloads names and head images from the stored model each
 * time the screen returns.
 */
package cn.calnolor.memory.view

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView

import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.manager.UserTool
import cn.calnolor.memory.tool.ActiivtyStack
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.loadCircleImage
import cn.calnolor.memory.tool.loadCircleImage2
import cn.calnolor.memory.tool.setChangeListener
import cn.calnolor.memory.tool.setSpannableString
import cn.calnolor.memory.tool.csj.FeedTool2
import cn.calnolor.memory.tool.time.TimeWheelView

import memory.ui.core.dialog.CustomDialog

import com.umeng.commonsdk.UMConfigure

import kotlinx.android.synthetic.main.activity_user_info.*

import org.jetbrains.anko.startActivity

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream

class UserInfoActivity : BaseActivity() {

    /**
     * Chosen date as given by TimeWheelView.longTime or the stored model; 0 means nothing was
     * chosen, and saveUserInfo then refuses to save.
     */
    private var startTime = 0L
    /**
     * Image handed to startCrop; set from the returned data for request code 11.
     */
    private var pickedUri: Uri? = null
    /**
     * Where the crop writes its output; set by startCrop and read by decodeBitmap when request 13
     * returns.
     */
    private var captureUri: Uri? = null
    /**
     * Time of the back press that showed the toast; a second press within 1000 ms closes all
     * activities.
     */
    private var lastBackPressTime = 0L
    /**
     * Chooses which side a crop result applies to: true means left and girl, false means right and
     * man.
     */
    private var isLeftSide = true
    /**
     * An empty head path or name means unchanged, and saveUserInfo then keeps the stored value.
     */
    private var girlHeadPath = ""
    private var manHeadPath = ""
    // The file the running crop writes; it becomes the side's head path only once the crop returns an image.
    private var cropPath = ""
    /**
     * Names set by UpdateNameDialog, held until saveUserInfo writes them.
     */
    private var girlName = ""
    private var manName = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initViews() {
        super.initViews()

        // The ad feed is shown only when csj_switch is 1 and vip_member is 0, which are also their
        // defaults.
        MyApp.instanceDelegate.adEnabled = true
        val csjVipSwitch2 = SPUtils.getData("csj_switch", 1, "key")
        val vipMember = SPUtils.getData("vip_member", 0)
        if (csjVipSwitch2 == 1 && vipMember == 0) {
            FeedTool2.setFeedRecycler(
                ffl_user_info_1,
                this,
                70,
                200
            )
        }

        ll_time.clickWithTrigger { showTimePicker() }

        tv_sub.clickWithTrigger { saveUserInfo() }

        // Both head images open HeadNameActivity; changes saved there reach these views through
        // onResume.
        iv_left.clickWithTrigger {
            startActivity<HeadNameActivity>()
        }
        iv_right.clickWithTrigger {
            startActivity<HeadNameActivity>()
        }

        // A missing or empty phone means no stored user, so the agreement dialog is shown and
        // startTime stays 0.
        val phone = SPUtils.getData("phone", "") as String?
        if (!phone.isNullOrEmpty()) {
            val userModel = UserModelManager().query(phone)
            // The stored date is kept in the field, so saving without picking again keeps it.
            startTime = userModel.startTime
            val dateStr = TimeTool().timestampToTime2(startTime.toString(), "yyyy年MM月dd日")
            val week = TimeTool().timestampToweek(startTime.toString())
            // The formatted date and the weekday are joined by two spaces.
            val dateWeek = "$dateStr  $week"
            tv_time_week.text = dateWeek

        } else {
            showAgreementDialog()
        }

    }


    /**
     * Opens the uri through contentResolver and returns the bitmap from the last decode that
     * succeeded. Any exception, including a null uri hitting the !!, is caught and printed, so the
     * caller gets whatever was assigned before it, possibly null. The stream is closed in finally.
     */
    private fun decodeBitmap(uri: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        var stream: InputStream? = null
        try {
            stream = contentResolver.openInputStream(uri!!)
            val decodeStream = BufferedInputStream(stream)
            val options = BitmapFactory.Options()
            options.inSampleSize = 2 // 将图片的长和宽缩小一半
            bitmap = BitmapFactory.decodeStream(decodeStream, null, options)
            decodeStream.reset() // 恢复起始位置

            bitmap = BitmapFactory.decodeStream(stream)
            if (stream != null) {
                stream.reset()
            } else {
                throw NullPointerException()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            stream?.close()
        }
        return bitmap
    }


    /**
     * Results that are not RESULT_OK are ignored for every request code. Code 13 shows the decoded
     * image even when it is null, but the side's head path is recorded only when decoding gave a
     * bitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            startCrop(pickedUri!!)
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // A result without an image is ignored.
            val dataUri: Uri? = data?.data ?: return
            pickedUri = dataUri
            startCrop(pickedUri!!)
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            val bitmap = decodeBitmap(captureUri)
            if (isLeftSide) {
                iv_left.loadCircleImage(bitmap)
            } else {
                iv_right.loadCircleImage(bitmap)
            }
            if (bitmap != null) {
                if (isLeftSide) girlHeadPath = cropPath else manHeadPath = cropPath
            }
        }
    }

    /**
     * Does not call super, so back never closes just this screen. Example: a press at t=5000 shows
     * the toast and stores 5000. A press at 5800, 800 ms later, clears all activities. A press at
     * 6200, 1200 ms later, shows the toast again.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            SPUtils.toastShortCenter("再次点击关闭应用")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            ActiivtyStack.getScreenManager().clearAllActivity()
        }
    }


    override fun onResume() {
        super.onResume()
        // The model is queried even when the phone is empty. Names replace the labels only when
        // non-empty, while both head images are always reloaded.
        val phone = SPUtils.getData("phone", "") as String?
        val userModel = UserModelManager().query(phone)
        if (!userModel.nameGirl.isNullOrEmpty()) tv_head_left.text = userModel.nameGirl
        if (!userModel.nameMan.isNullOrEmpty()) tv_head_right.text = userModel.nameMan
        iv_left.loadCircleImage2(userModel.headGirl)
        iv_right.loadCircleImage2(userModel.headMan)
    }


    /**
     * The wheel starts at the current time in seconds, passed as a string. On confirm, the label
     * shows displayCenterTime while startTime takes longTime.
     */
    private fun showTimePicker() {
        CustomDialog(this, R.layout.dialog_time_picker) { dialog ->
            val ttl = dialog.findViewById<TextView>(R.id.tv_title)
            val sub = dialog.findViewById<TextView>(R.id.tv_sub)
            val twv = dialog.findViewById<TimeWheelView>(R.id.twv)

            val nowTime = (System.currentTimeMillis() / 1000).toString()
            twv.setIsDate(true)
            twv.setCurrentTime(nowTime)
            twv.setIsDate(true)
            ttl.text = "日期"

            sub.clickWithTrigger {
                val showCenterTime = twv.displayCenterTime
                // Besides the stored date of a returning user, the only place the startTime field
                // is set; saveUserInfo refuses to save while it is 0.
                startTime = twv.longTime

                val week = TimeTool().timestampToweek(startTime.toString())
                val dateWeek = "$showCenterTime  $week"
                tv_time_week.text = dateWeek

                dialog.dismiss()
            }

        }.show()
    }


    /**
     * Sets three text segments in order; the first two are coloured links that open WebActivity
     * with URLs read from the "key" store and hideKey set to true.
     */
    private fun showAgreementDialog() {
        CustomDialog(this, R.layout.dialog_user_agreement) { dialog ->
            val dcContent = dialog.findViewById<TextView>(R.id.dl_content_agreement)
            val dcSub = dialog.findViewById<TextView>(R.id.dl_sub_agreement)
            val dcExit = dialog.findViewById<TextView>(R.id.dl_exit_agreement)

            dcContent.apply{
                setSpannableString(
                    "《用户注册协议》",
                    "#FE8E70"
                ) {
                    startActivity<WebActivity>(
                        WebActivity.urlKey to SPUtils.getData("user_agreement", "", "key"),
                        WebActivity.hideKey to true
                    )
                }
                setSpannableString(
                    "及《隐私政策》",
                    "#FE8E70"
                ) {
                    startActivity<WebActivity>(
                        WebActivity.urlKey to SPUtils.getData("privacy_agreement", "", "key"),
                        WebActivity.hideKey to true
                    )
                }
                setSpannableString(
                    "。当您选择【同意并进入】即表示您已充分阅读、理解并接受前述全部内容。若不同意将无法使用我们的产品和服务。我们将严格按照前述政策，为您提供更好的服务。 ",
                    "#6E6E6E"
                )
            }

            dcSub.clickWithTrigger {
                // The analytics SDK is initialised only after the user accepts, and "first" is
                // stored as 1. Exit just dismisses the dialog, leaving this screen open.
                UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "")
                SPUtils.putData("first", 1, "key")
                dialog.dismiss()
            }

            dcExit.clickWithTrigger { dialog.dismiss() }
        }.show()
    }


    /**
     * A function object given to CustomDialog as its setup block. i chooses the side: 1 sets the
     * left label and girlName, and any other value sets the right label and manName.
     */
    inner class UpdateNameDialog : (CustomDialog) -> Unit {
        var i = 0

        override fun invoke(dialog: CustomDialog) {
            val dcExit = dialog.findViewById<TextView>(R.id.dc_up_exit)
            val dcSub = dialog.findViewById<TextView>(R.id.dc_up_sub)
            val dcEdit = dialog.findViewById<EditText>(R.id.dc_et)
            var name = ""
            // name follows the edit text; confirming with it empty shows a toast and keeps the
            // dialog open.
            dcEdit.setChangeListener {
                name = it
            }

            dcExit.clickWithTrigger { dialog.dismiss() }
            dcSub.clickWithTrigger {
                if (name.isEmpty()) {
                    SPUtils.toastShortCenter("请输入昵称")
                } else {
                    if (i == 1) {
                        tv_head_left.text = name
                        girlName = name
                    } else {
                        tv_head_right.text = name
                        manName = name
                    }
                    dialog.dismiss()
                }
            }
        }
    }


    /**
     * Starts the system crop activity with a 1:1 aspect ratio and JPEG output, and the result
     * returns as request 13. The output name is the current time in seconds, so two crops in the
     * same second share one file name.
     */
    fun startCrop(uri: Uri) {
        val timestamp = System.currentTimeMillis() / 1000
        //启动裁剪界面
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", false)
        //通过发送到目标应用的Intent设置输出纵横比。这需要有个正数
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("scale", true) //黑边
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        //设置输出图片路径
        val file: File
        // On Android R and later the file is registered through MediaStore and captureUri is the
        // content uri it returns. Earlier versions use a file uri in the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "$timestamp.jpg"
            )
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DATA, file.absolutePath)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "$timestamp.jpg")
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            captureUri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
        } else {
            file = File(
                Environment.getExternalStorageDirectory(),
                "$timestamp.jpg"
            )
            captureUri = Uri.fromFile(file)
        }
        // The file path is kept per side once the crop returns an image (see onActivityResult),
        // and written to the model only when saveUserInfo runs.
        cropPath = file.path
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
        intent.putExtra("return-data", false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the crop activity read the uri on Android N and later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivityForResult(intent, 13)
    }


    /**
     * Reads the stored model, requires a chosen date and overwrites only the fields that were set
     * here, so empty fields keep their stored values. After updating, it opens MainActivity,
     * reports the start event for the phone and finishes this screen.
     */
    private fun saveUserInfo() {
        val phone = SPUtils.getData("phone", "") as String?
        val userModelManager = UserModelManager()
        val userModel = userModelManager.query(phone)

        if (startTime == 0L) {
            SPUtils.toastShortCenter("请选择日期")
            return
        }
        userModel.startTime = startTime

        if (girlHeadPath.isNotEmpty()) userModel.headGirl =girlHeadPath
        if (manHeadPath.isNotEmpty()) userModel.headMan = manHeadPath
        if (girlName.isNotEmpty()) userModel.nameGirl = girlName
        if (manName.isNotEmpty()) userModel.nameMan = manName

        UserModelManager().update(userModel)

        startActivity(Intent(activity, MainActivity::class.java))
        UserTool.subStartEvent(phone)

        finish()
    }

}
