/*
 * Lets the user edit the two names and two circular avatar images of the user record stored under
 * the saved phone number. An avatar change runs through several activity results: the picker
 * dialog starts the camera (request 10) or the album (request 11), either result goes to
 * cropImage, and the crop (request 13) writes a JPEG that is decoded and shown. The fields
 * girlSlot, photoUri, cropOutputUri and cropPath carry state between these callbacks, so each must
 * be set before the activity it serves is launched. Edits stay in fields until the submit button
 * writes all four values back and closes the screen.
 */
package cn.calnolor.memory.view

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.self_view.FeedFrameLayout
import cn.calnolor.memory.tool.ImgGetTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.loadCircleImage
import cn.calnolor.memory.tool.loadCircleImage2
import cn.calnolor.memory.tool.setChangeListener
import cn.calnolor.memory.tool.csj.BannerTool2
import cn.calnolor.memory.tool.csj.FeedTool3

import memory.ui.core.dialog.CustomDialog

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream

class HeadNameActivity: BaseActivity() {

    /**
     * Target of the running camera capture, or the image picked from the album; it is the source
     * handed to cropImage.
     */
    private var photoUri: Uri ?= null
    /**
     * Where the crop activity is told to write its output; loadBitmap reads it back when request
     * 13 returns.
     */
    private var cropOutputUri: Uri ?= null
    // The file the running crop writes; it becomes the slot's head path only once the crop returns an image.
    private var cropPath = ""

    /**
     * True routes picker, crop and head path to slot 1 (iv_head1, headGirlPath); false routes them
     * to slot 2.
     */
    private var girlSlot = true
    /**
     * Empty until a stored head or a successful crop fills it; saveUserProfile writes whatever it
     * holds.
     */
    private var headGirlPath = ""
    private var nameGirl = ""
    private var headManPath = ""
    private var nameMan = ""

    /**
     * Used only to look up the record on load; saveUserProfile reads the phone from SPUtils again.
     */
    private var phoneNumber = ""

    override fun getLayoutId(): Int = R.layout.activity_head_name

    override fun initData() {
        super.initData()

        // Banner and feed views are filled only when csj_switch is 1 (its default) and vip_member
        // is 0 (its default).
        if (SPUtils.getData("csj_switch",1,"key") == 1
            && SPUtils.getData("vip_member",0) == 0) {
            BannerTool2.setBanner(findViewById<FrameLayout>(R.id.fl_headname_1), this,38,0)
            FeedTool3.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_headname_1),this,48,180)
            FeedTool3.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_headname_2),this,48,180)
        }

        phoneNumber = SPUtils.getData("phone","")
        val customer = UserModelManager().query(phoneNumber)

        // Names are copied only when set; the stored heads always are, so saving keeps them.
        if (!customer.nameGirl.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_name1).text = customer.nameGirl
            nameGirl = customer.nameGirl
        }
        headGirlPath = customer.headGirl ?: ""
        if (!customer.nameMan.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_name2).text = customer.nameMan
            nameMan = customer.nameMan
        }
        headManPath = customer.headMan ?: ""

        findViewById<ImageView>(R.id.iv_head1).loadCircleImage2(customer.headGirl)
        findViewById<ImageView>(R.id.iv_head2).loadCircleImage2(customer.headMan)

        // Both name views share showNameEditor; the number passed picks the slot it edits.
        findViewById<TextView>(R.id.tv_name1).clickWithTrigger {
           showNameEditor(1)
        }
        findViewById<TextView>(R.id.tv_name2).clickWithTrigger {
            showNameEditor(2)
        }


        findViewById<TextView>(R.id.tv_head1).clickWithTrigger {
            showImagePicker(true)
        }
        findViewById<TextView>(R.id.tv_head2).clickWithTrigger {
            showImagePicker(false)
        }
        findViewById<TextView>(R.id.tv_sub_head_name).clickWithTrigger {
            // Writes the names and heads held in the fields, then finishes the activity.
            saveUserProfile()
        }

    }

    /**
     * Returns null if uri is null, the stream cannot be opened or decoding throws; the exception
     * is printed, not rethrown, and the stream is closed in finally.
     */
    fun loadBitmap(uri: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri!!)
            val inputStream2 = BufferedInputStream(inputStream)
            val options = BitmapFactory.Options()
            options.inSampleSize = 2
            bitmap = BitmapFactory.decodeStream(inputStream2, null, options)
            inputStream2.reset()
            bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream!!.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == RESULT_OK){
            // The camera result carries no URI, so this reuses the one that getCamera returned
            // when the capture was started (kept across a recreation by onSaveInstanceState).
            cropImage(photoUri ?: return)
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            photoUri = data?.data ?: return
            cropImage(photoUri!!)
        }else if (requestCode == 13 && resultCode == RESULT_OK ) {
            // This may be null, and the null bitmap is still passed to the avatar view below.
            val bitmap = loadBitmap(cropOutputUri)
            // The girlSlot value set when a picker option was tapped decides which avatar view
            // shows the crop, and which head path takes the cropped file once it holds an image.
            if (girlSlot)
                findViewById<ImageView>(R.id.iv_head1).loadCircleImage(bitmap)
            else
                findViewById<ImageView>(R.id.iv_head2).loadCircleImage(bitmap)
            if (bitmap != null) {
                if (girlSlot) headGirlPath = cropPath else headManPath = cropPath
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera may outlive this activity: keep where the photo goes and for which slot.
        outState.putParcelable("photoUri", photoUri)
        outState.putBoolean("girlSlot", girlSlot)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // photoUri may come back null; onActivityResult then returns early for request 10.
        photoUri = savedInstanceState.getParcelable("photoUri")
        // Defaults to slot 1 when the bundle holds no value.
        girlSlot = savedInstanceState.getBoolean("girlSlot", true)
    }

    fun showImagePicker(isGirl: Boolean) {
        CustomDialog(this,
            R.layout.layout_get_pic_dialog,
            { dialog ->
                val tvCamera = dialog.findViewById<TextView>(R.id.tv_dialog_get_pic_camera)
                val tvAlbum = dialog.findViewById<TextView>(R.id.tv_dialog_get_pic_album)
                val tvCancel = dialog.findViewById<TextView>(R.id.tv_dialog_get_pic_cancel)
                tvCancel.clickWithTrigger {
                    dialog.dismiss()
                }
                tvCamera.clickWithTrigger {
                    // The slot is recorded before launching, because the result callback only
                    // knows the request code.
                    girlSlot = isGirl
                    // getCamera returns the capture URI right away; it is kept here because the
                    // camera result does not include it.
                    photoUri = ImgGetTool().getCamera(this,10)
                    dialog.dismiss()
                }
                tvAlbum.clickWithTrigger {
                    girlSlot = isGirl
                    // The album result returns its URI in the intent data, so nothing is kept
                    // here.
                    ImgGetTool().getImg(this,11)
                    dialog.dismiss()
                }
            }
        ).show()
    }

    // Starts the system crop screen, writing the cropped image to a new JPEG file
    fun cropImage(uri: Uri) {
        val file: File
        // Seconds since the epoch name the file, so t = 1234 gives "1234.jpg"; two crops in the
        // same second share a name.
        val t = System.currentTimeMillis() / 1000
        // From Android 11 the output is registered as a MediaStore entry in public Pictures, and
        // the crop writes through the content URI that insert returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "$t.jpg"
            )
            val values = ContentValues()
            // From Android 14 MediaStore refuses _data; it then files the entry under Pictures by its name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "$t.jpg")
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            cropOutputUri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
        } else {
            // Older versions write straight to the root of external storage through a file URI.
            file = File(Environment.getExternalStorageDirectory(), "$t.jpg")
            cropOutputUri = Uri.fromFile(file)
        }
        // The head path takes this file only when the crop returns an image, so a cancelled
        // crop keeps the previous head.
        cropPath = file.path
        val intent = Intent("com.android.camera.action.CROP").apply {
            setDataAndType(uri,"image/*")
            putExtra("crop",false)
            // Equal aspect values ask the crop screen for a square image, which suits the circular
            // avatar.
            putExtra("aspectX",1)
            putExtra("aspectY",1)
            putExtra("scale",true)
            putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri)
            // With return-data false the crop is not returned in the result intent, so
            // onActivityResult decodes it from cropOutputUri.
            putExtra("return-data", false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 the crop activity needs this flag to read a content URI it did not
            // create.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivityForResult(intent, 13)
    }

    private fun saveUserProfile() {
        val phone = SPUtils.getData("phone","")
        // The record is queried again, so only these four fields change and its other values are
        // written back as read.
        val customer = UserModelManager().query(phone)
        // An unset name stays "" from initData, so saving replaces a stored null name with an
        // empty string.
        customer.nameGirl = nameGirl
        customer.nameMan = nameMan
        customer.headGirl = headGirlPath
        customer.headMan = headManPath
        UserModelManager().update(customer)
        finish()
    }

    private fun showNameEditor(subject: Int) {
        CustomDialog(this,
            R.layout.layout_input_name_dialog,
            { dialog ->
                val tvCancel = dialog.findViewById<TextView>(R.id.tv_input_name_dialog_cancel)
                val tvConfirm = dialog.findViewById<TextView>(R.id.tv_input_name_dialog_confirm)
                val edt = dialog.findViewById<EditText>(R.id.edt_input_name_dialog)
                // Holds the latest text from the change listener; it is read only when confirm is
                // tapped.
                var name = ""
                edt.setChangeListener {
                    name = it
                }

                tvCancel.clickWithTrigger {
                    dialog.dismiss()
                }
                tvConfirm.clickWithTrigger {
                    // An empty name shows a toast and leaves the dialog open, so the field keeps
                    // its previous value.
                    if (name.isEmpty()) {
                        SPUtils.toastShortCenter("请输入昵称")
                    } else {
                        // Subject 1 edits slot 1; any other value edits slot 2.
                        if (subject == 1) {
                            findViewById<TextView>(R.id.tv_name1).text = name
                            nameGirl = name
                        }
                        else{
                            findViewById<TextView>(R.id.tv_name2).text = name
                            nameMan = name
                        }
                        dialog.dismiss()
                    }
                }
            }
        ).show()
    }

}
