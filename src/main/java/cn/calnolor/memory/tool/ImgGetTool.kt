/*
 * Builds the intents for picking an image from the gallery or taking a photo with the camera, and
 * later turns the result into a file path. Each entry point first checks storage permissions, plus
 * camera permission for capture, through PermissionsUtils. The camera variants return null right
 * after requesting missing permissions. The gallery variants request them and still build the pick
 * intent. For capture, the output uri is put in EXTRA_OUTPUT, so the caller must keep that intent
 * and later pass it to retrievePath as sourceIntent, next to the result intent as dataIntent.
 */
package cn.calnolor.memory.tool

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

class ImgGetTool {
    /**
     * Tries the result intent's data uri first and returns that path only if something exists
     * there. Otherwise it falls back to the capture intent's EXTRA_OUTPUT uri. If neither gives an
     * existing file, the last path computed is returned anyway, which can be null or name a
     * missing file, so callers should check it.
     */
    fun retrievePath(context: Context?, sourceIntent: Intent?, dataIntent: Intent?): String? {
        var path: String? = null
        try {
            if (dataIntent != null) {
                val uri = dataIntent.data
                if (uri != null) {
                    path = ContentUtil.getPath(context, uri)
                }
                if (isFileExists(path)) return path
            }
            if (sourceIntent != null) {
                // The capture intents built below store their target uri under this extra.
                val uri: Uri? = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                if (uri != null) {
                    val uriAuth = uri.scheme
                    // A file: uri, from the Uri.fromFile capture branch, carries the real path
                    // directly.
                    if (uriAuth != null && uriAuth.startsWith("file")) {
                        path = uri.path
                    }
                    // For a content: uri the path comes from the "content7.0" extra, or else from
                    // the media store row behind the uri (getCamera's intent has no such extra).
                    if (uriAuth != null && uriAuth.startsWith("content")) {
                        val contentUri =
                            sourceIntent.getParcelableExtra<Uri>("content7.0")
                        path = contentUri?.path ?: ContentUtil.getPath(context, uri)
                    }
                }
                // The fallback path is returned here only when it names an existing regular file;
                // a directory or missing file falls through to the final return.
                if (!TextUtils.isEmpty(path)) {
                    val file = File(path)
                    if (file.exists() && file.isFile) {
                        return path
                    }
                }
            }
        } catch (e: Throwable) {
            throw e
        }
        return path
    }
    /**
     * Returns the pick intent without starting it; the caller launches it and passes the result
     * intent to retrievePath. Missing permissions are requested with request code 2, but the
     * intent is built either way.
     */
    fun getImg(activity: Activity):Intent{
        if (PermissionsUtils.checkPermissions(activity,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
        }else {
            PermissionsUtils.requestPermissions(activity, 2,  android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        var intent= Intent(Intent.ACTION_PICK).apply {
            // The ACTION_PICK set in the constructor is overwritten in both branches: GET_CONTENT
            // with an image type below API 19, PICK on the external images collection otherwise.
            if (Build.VERSION.SDK_INT < 19) {
                action = Intent.ACTION_GET_CONTENT
                type = "image/*"
            } else {
                action = Intent.ACTION_PICK
                setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
                )
            }
        }
        return intent
    }
    /**
     * Returns null when any of the three permissions is missing (after asking for them), when no
     * output uri is obtained, or after an exception, whose message is shown as a toast.
     */
    fun getCamera(activity: Activity):Intent?{
        if (PermissionsUtils.checkPermissions(
                activity,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
        }else {
            PermissionsUtils.requestPermissions(activity, 2, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return null
        }

        try {
            // Target folder is a package-named directory under external storage, or under the
            // app's own pictures directory from Android R on.
            val storage= Environment.getExternalStorageDirectory()
            var file=File(storage.path+"/cn.calnolor.memory")
            if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.R){
                file=File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath+"/"+"cn.calnolor.memory")
            }
            if (!file.exists()){
                file.mkdirs()
            }
            // The millisecond timestamp keeps each capture's file name distinct inside the folder.
            val outFile = File(file, System.currentTimeMillis().toString()+".jpg")
            val imgUri: Uri?
            if (android.os.Build.VERSION.SDK_INT>23){

                // Above API 23 an empty row is inserted into the external images collection when
                // storage is mounted, else into the internal one; insert may give null, which
                // leads to the null return.
                var mUri=if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Images.Media.INTERNAL_CONTENT_URI
                imgUri = activity.contentResolver.insert(mUri,ContentValues())

            }else if (Build.VERSION.SDK_INT>23) {
                imgUri = FileProvider.getUriForFile(
                    activity,
                    "cn.calnolor.memory" +
                            ".fileprovider", outFile
                )
            }else{
                // Reached only at API 23 and below: a plain file uri to the timestamped jpg, which
                // retrievePath resolves through its file-scheme branch.
                imgUri= Uri.fromFile(outFile)
            }
            if (imgUri!=null){
                //根据意图请求相机
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
                return intent
            }
        }catch (e: Exception){
            Toast.makeText(activity,e.message?:"",Toast.LENGTH_SHORT).show()

        }
        return null
    }
    /**
     * Same pick intent as getImg(activity), but started here with startActivityForResult under
     * code, so the result reaches the activity's onActivityResult.
     */
    fun getImg(activity: Activity,code:Int){
        if (PermissionsUtils.checkPermissions(
                activity,
                 android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
        }else {
            PermissionsUtils.requestPermissions(activity, 2,  android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        var intent= Intent(Intent.ACTION_PICK).apply {
            if (Build.VERSION.SDK_INT < 19) {
                action = Intent.ACTION_GET_CONTENT
                type = "image/*"
            } else {
                action = Intent.ACTION_PICK
                setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
                )
            }
        }
        activity.startActivityForResult(intent,code)
    }
    /**
     * Same output-uri logic as getCamera(activity), but it starts the camera itself under code and
     * returns the uri so the caller can find the capture. It returns null after a permission
     * request or an exception.
     */
    fun getCamera(activity: Activity,code:Int):Uri?{
        if (PermissionsUtils.checkPermissions(activity,android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                       android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
        }else{
            PermissionsUtils.requestPermissions(activity,2, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return null
        }
        try {
            val storage= Environment.getExternalStorageDirectory()
            var file=File(storage.path+"/cn.calnolor.memory")
            if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.R){
                file=File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath+"/"+"cn.calnolor.memory")
            }
            if (!file.exists()){
                file.mkdirs()
            }
            val outFile = File(file, System.currentTimeMillis().toString()+".jpg")
            val imgUri: Uri?
            if (android.os.Build.VERSION.SDK_INT>23){


                var mUri=if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Images.Media.INTERNAL_CONTENT_URI
                imgUri = activity.getContentResolver().insert(mUri,ContentValues())

            }else if (Build.VERSION.SDK_INT>23) {
                imgUri = FileProvider.getUriForFile(
                    activity, "cn.calnolor.memory" +
                            ".fileprovider", outFile
                )
            }else{
                imgUri= Uri.fromFile(outFile)
            }
            if (imgUri!=null){
                //根据意图请求相机
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
                activity.startActivityForResult(intent,code)
            }
            // Returned even when null, in which case no camera activity was started.
            return imgUri
        }catch (e:Exception){
            Toast.makeText(activity,e.message?:"",Toast.LENGTH_SHORT).show()

        }
        return null
    }
    /**
     * False for a null or empty path; otherwise true for any existing entry, directories included,
     * unlike the isFile check used for the fallback path.
     */
    private fun isFileExists(path:String?):Boolean{
        if (path.isNullOrEmpty()){
            return false
        }else{
            return File(path).exists()
        }
    }

}
