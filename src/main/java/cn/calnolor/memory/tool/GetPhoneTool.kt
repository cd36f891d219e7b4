/*
 * Holds no state, so each call works only on its arguments. view2Bitmap and saveBitmap can be
 * chained: a laid-out view becomes a bitmap, which is then written to the shared image store.
 */
package cn.calnolor.memory.tool

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import cn.calnolor.memory.view.LoginPhoneActivity

/**
 * Opens the phone login page, and renders or saves views as pictures.
 */
class GetPhoneTool {

    /** Opens the phone login page. */
    fun initPhonePager(activity: Activity) {
        activity.startActivity(Intent(activity, LoginPhoneActivity::class.java))
    }

    /** Draws view into a bitmap of its size; null when it has not been laid out. */
    fun view2Bitmap(view: View): Bitmap? {
        // A view that has not been measured has size 0, and createBitmap rejects a zero width or
        // height.
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Saves bitmap as a JPEG into the pictures store and toasts the result. */
    fun saveBitmap(activity: Activity, bitmap: Bitmap) {
        val values = ContentValues()
        // The millisecond timestamp gives each save its own file name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "memory_" + System.currentTimeMillis() + ".jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from Android Q; on older versions MediaStore chooses where
            // the image goes.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val saved = try {
            val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val out = if (uri == null) null else activity.contentResolver.openOutputStream(uri)
            // JPEG at quality 100. A null uri or a null stream gives false, and use closes the
            // stream.
            out?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } ?: false
        } catch (e: Exception) {
            SPUtils.logE(e)
            false
        }
        SPUtils.toastLong(if (saved) "保存成功" else "保存失败！")
    }
}
