/*
 * Lets the user preview a launcher icon and a start-screen background, then on save stores them
 * and switches which launcher activity alias is enabled. launcherAlias and startBgKey hold the
 * stored values read in initData. selectedLogo and pickedBgPath hold the pending choices, which
 * change through the six icon buttons via setLogo and through the image-picker result in
 * onActivityResult. saveAndFinish sends non-VIP users to VIPActivity without saving anything. For
 * VIP users it writes only values that differ from the stored ones, then disables the old alias,
 * enables the new one and kills the background processes of home-screen apps.
 */
package cn.calnolor.memory.view

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.self_view.RoundImageView
import cn.calnolor.memory.tool.ImgGetTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.imageToFile
import cn.calnolor.memory.tool.loadMainBgImage

import org.jetbrains.anko.startActivity

class DressUp2Activity : BaseActivity() {
    /**
     * Overwritten from the "logo" preference in initData. switchLauncherIcon disables this
     * component before enabling the new one.
     */
    private var launcherAlias: String = "cn.calnolor.memory.d"
    private var selectedLogo = ""//logo 选中的
    /**
     * Either a drawable resource id turned into a string or, once a picked image has been saved,
     * the file path returned by imageToFile.
     */
    private var startBgKey = R.drawable.bg_main.toString()//背景
    /**
     * Starts equal to startBgKey, so saving without picking an image writes nothing.
     */
    private var pickedBgPath = R.drawable.bg_main.toString()//选择的背景


    override fun getLayoutId(): Int {
        return R.layout.activity_dress
    }

    override fun initData() {
        super.initData()
        launcherAlias = SPUtils.getData("logo", "cn.calnolor.memory.d", "key")
        startBgKey = SPUtils.getData("start_top_b", R.drawable.bg_main.toString(), "key")
        pickedBgPath = startBgKey
        findViewById<RoundImageView>(R.id.riv_start_bg).loadMainBgImage(startBgKey)
        // Also sets selectedLogo to the stored alias, so saving without tapping an icon leaves the
        // launcher unchanged.
        setLogo(launcherAlias)

        findViewById<RoundImageView>(R.id.riv_dress_1).clickWithTrigger {
            setLogo("cn.calnolor.memory.c1")
        }
        findViewById<RoundImageView>(R.id.riv_dress_2).clickWithTrigger {
            setLogo("cn.calnolor.memory.c2")
        }
        findViewById<RoundImageView>(R.id.riv_dress_3).clickWithTrigger {
            setLogo("cn.calnolor.memory.c3")
        }
        findViewById<RoundImageView>(R.id.riv_dress_4).clickWithTrigger {
            setLogo("cn.calnolor.memory.c4")
        }
        findViewById<RoundImageView>(R.id.riv_dress_5).clickWithTrigger {
            setLogo("cn.calnolor.memory.c5")
        }
        findViewById<RoundImageView>(R.id.riv_dress_6).clickWithTrigger {
            setLogo("cn.calnolor.memory.c6")
        }

        //保存 关闭
        findViewById<TextView>(R.id.tv_dress_sub).clickWithTrigger {
            saveAndFinish()
        }

        findViewById<LinearLayout>(R.id.ll_start_bg).clickWithTrigger {
            // Request code 11 must match the check in onActivityResult, or the picked image is
            // ignored.
            ImgGetTool().getImg(this@DressUp2Activity,11)
        }
            // Hidden only for VIP users; INVISIBLE keeps the view's space in the layout.
            if (SPUtils.getData("vip_member",0)!=0){
                findViewById<TextView>(R.id.tv_vip_tip_1).visibility = View.INVISIBLE
            }

    }


    /**
     * 切换logo
     * */
    fun switchLauncherIcon(alias: String) {
        val pm = this.packageManager
        // The old alias is disabled before the new one is enabled. DONT_KILL_APP keeps this app's
        // process alive through both changes.
        pm.setComponentEnabledSetting(
            ComponentName(
                this,
                launcherAlias
            ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP
        )
        pm.setComponentEnabledSetting(
            ComponentName(this, alias), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        killLauncherProcesses(pm)
    }

    /**
     * Returns null when uri is null, the stream cannot be opened, or decoding throws, because the
     * !! failures land in the catch. decodeStream itself also returns null for data it cannot
     * decode.
     */
    private fun loadBitmap(uri: Uri?): Bitmap? {
        var image: Bitmap? = null
        try {
            // use closes the stream; decoding reads it once, so it needs no reset.
            image = this.contentResolver.openInputStream(uri!!)!!.use { `is` -> BitmapFactory.decodeStream(`is`) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return image
    }

    fun killLauncherProcesses(pm: PackageManager) {
        val am = this
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A MAIN intent with the HOME and DEFAULT categories matches home-screen apps, whose
        // background processes are then killed.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        val infos = pm.queryIntentActivities(intent, 0)
        for (info in infos) {
            val activityInfo = info.activityInfo
            if (activityInfo != null) {
                am.killBackgroundProcesses(activityInfo.packageName)
            }
        }
    }


    fun setLogo(name: String) {
        selectedLogo = name
        // A name not listed here still becomes selectedLogo, but the preview image stays as it
        // was.
        when (name) {
            "cn.calnolor.memory.d" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo)
                    .setImageResource(R.drawable.dress_user_1)
            }
            "cn.calnolor.memory.c1" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo)
                    .setImageResource(R.drawable.dress_2_1)
            }
            "cn.calnolor.memory.c2" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo)
                    .setImageResource(R.drawable.dress_2_2)
            }
            "cn.calnolor.memory.c3" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo)
                    .setImageResource(R.drawable.dress_2_3)
            }
            "cn.calnolor.memory.c4" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo)
                    .setImageResource(R.drawable.dress_2_4)
            }
            "cn.calnolor.memory.c5" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo)
                    .setImageResource(R.drawable.dress_2_5)
            }
            "cn.calnolor.memory.c6" -> {
                findViewById<RoundImageView>(R.id.riv_start_logo)
                    .setImageResource(R.drawable.dress_2_6)
            }
        }
    }

    private fun saveAndFinish() {
        // Non-VIP users are sent to VIPActivity and stay on this screen with nothing saved.
        if (SPUtils.getData("vip_member",0)==0){
            startActivity<VIPActivity>()
        }else{
            // An empty path, which comes from a failed imageToFile, is skipped so start_top_b
            // keeps its old value.
            if (pickedBgPath.isNotEmpty()
                && pickedBgPath != startBgKey
            ) {
                SPUtils.putData("start_top_b", pickedBgPath, "key")
            }

            if (selectedLogo.isNotEmpty()
                && selectedLogo != launcherAlias
            ) {
                // The new alias is written to preferences before the component switch.
                SPUtils.putData("logo", selectedLogo, "key")
                switchLauncherIcon(selectedLogo)
            }
            finish()
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // A result without an image, or one that cannot be decoded, changes nothing.
            val bitmap = loadBitmap(data?.data) ?: return
            // When imageToFile returns null, pickedBgPath becomes empty and saveAndFinish skips
            // it, yet the preview below still shows the picked bitmap.
            val imagePath = imageToFile(bitmap, this)
            if (imagePath != null) {
                pickedBgPath = imagePath
            } else {
                pickedBgPath = ""
            }
            findViewById<RoundImageView>(R.id.riv_start_bg).setImageBitmap(bitmap)
        }
    }
}
