/*
 * Checks and requests runtime permissions for an activity. checkPermissions only reports.
 * requestPermissions asks for the missing permissions and records each one it asked for in
 * SPUtils. On a later call, a recorded permission means the user was asked before. Then, if the
 * system would show no rationale for some missing permission, a dialog leading to the app's
 * settings page replaces the system prompt. Results of a real request arrive in the activity's
 * onRequestPermissionsResult under the given key.
 */
package cn.calnolor.memory.tool

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import org.jetbrains.anko.alert

object PermissionsUtils {

    /**
     * True only when every listed permission is granted; with no arguments the list stays empty
     * and the result is true.
     */
    fun checkPermissions(activity: Activity, vararg stringList:String): Boolean {
        //调用方法，检查是否授权
        val mPermissionList = ArrayList<String>()//需要获取的权限
        for (permissionsString in stringList)
            if (ContextCompat.checkSelfPermission(activity, permissionsString) != PackageManager.PERMISSION_GRANTED)
                mPermissionList.add(permissionsString)

        return mPermissionList.isEmpty() //判断列表是否为空
    }

    /**
     * Returns true only when nothing is missing; in every other case it returns false, whether a
     * request, the dialog, or both were triggered.
     */
    fun requestPermissions(activity: Activity, key:Int, vararg otherArray:String): Boolean {
        val mPermissionList = ArrayList<String>()
        for (permission in otherArray) {
            val checkSelfPermission = ContextCompat.checkSelfPermission(activity, permission)
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED)
                mPermissionList.add(permission)

        }
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            return true
        } else {//请求权限方法
            for (permission in mPermissionList) {
                // A non-empty stored value means the loop below already requested this permission
                // once before.
                if (!TextUtils.isEmpty(SPUtils.getData(permission,"","1231"))) {//不再显示 或者 用户拒绝时,需要解释一次
                    //需要结合 shouldShowRequestPermissionRationale 返回一个值，判断系统是如何做的，以此做出友社提示，打开权限页面
                    var mFlag = false
                    // mFlag turns true at the first missing permission with no rationale. Example:
                    // CAMERA denied once gives a rationale, so it is asked again; after "don't ask
                    // again" it gives none, so the settings dialog is shown instead.
                    for (permissionTwo in mPermissionList) {
                        mFlag = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionTwo)
                        if (mFlag)
                            break
                    }
                    if (mFlag)
                        showDialog(activity);
                    if (!mFlag){
                        ActivityCompat.requestPermissions(activity, mPermissionList.toTypedArray(), key)
                    }
                    return false
                }
            }
            // First-time path: asks for all missing permissions, then records each under its own
            // name so the next call takes the branch above.
            ActivityCompat.requestPermissions(activity, mPermissionList.toTypedArray(), key)
            for (permission in mPermissionList) {
                SPUtils.putData(permission,permission,"1231")
            }
        }
        return false
    }


    /**
     * The dialog's positive button opens the app settings, and touching outside does not dismiss
     * it.
     */
    private fun showDialog(activity: Activity) {
        var alertDialog = activity.alert("请至应用管理中心查看相应权限并允许", "尊敬的用户") {
            positiveButton("前去") { showSetting(activity) }
            negativeButton("我再想想") { }
        }.show() as AlertDialog
        alertDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Opens this app's details page in system settings as a new task: API 9 and up uses the
     * details action with a package uri, older levels the legacy InstalledAppDetails component.
     */
    fun showSetting(activity: Activity) {//跳转页面
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 9) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", activity.packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", activity.packageName)
            }

        activity.startActivity(intent)
    }
}
