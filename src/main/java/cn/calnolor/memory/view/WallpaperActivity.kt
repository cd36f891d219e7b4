/*
 * Lets the user choose which background is shown and add new backgrounds from an image picker.
 * When the stored "csj_switch" is 1 it also shows a banner and a half-screen ad. The user record
 * for the stored phone supplies bgList and displayBg. The adapter marks the row whose path equals
 * displayBg, and a tap makes that row current and saves both fields back to the record. A picked
 * image (request 11) is decoded, written to a file, and its path is appended to bgList and shown.
 */
package cn.calnolor.memory.view

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.tool.ImgGetTool
import cn.calnolor.memory.tool.RecyclerViewTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.imageToFile
import cn.calnolor.memory.tool.loadRoundCornerImage2
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.BannerTool
import frame.app.ui.base.CommonAdapter
import java.io.BufferedInputStream
import java.io.InputStream

class WallpaperActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_wallpaper
    }

    private var userPhone = ""

    override fun initViews() {
        super.initViews()
        //插屏广告
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            BannerTool.setBanner(findViewById(R.id.express_container33), this, 0, 0)
            AdHalfScreenTool.startHalfScreen(this)
        }


        userPhone = SPUtils.getData("phone", "")
        // The record is found by the phone saved in SharedPreferences. userPhone is kept so
        // selectBackground can query the same record later.
        val userinfo = UserModelManager().query(userPhone)
        bgList = userinfo.bgList
        displayBg = userinfo.displayBg


        adapter = CommonAdapter<String>(this, R.layout.item_wp, wallpapers) { view, position, item ->

            val ivBg = view.findViewById<View>(R.id.iv_bg) as ImageView
            val dis = view.findViewById<View>(R.id.iv_selected) as ImageView
            ivBg.loadRoundCornerImage2(item)

            if (item==displayBg){
                dis.visibility=View.VISIBLE
            }else{
                dis.visibility=View.GONE
            }


            // While rows are drawn, the row matching displayBg records its position.
            // selectBackground uses that position to redraw the old check mark.
            if (item == displayBg) {
                selectedPosition = position
            }

            view.clickWithTrigger {
                selectBackground(item, position)
            }
        }

        RecyclerViewTool.setAdapterRv3(adapter, activity, findViewById(R.id.rv_w), 3)

        adapter.setData(bgList)


        findViewById<ImageView>(R.id.iv_add_bg).clickWithTrigger {
            // Request code 11 is the one handled in onActivityResult.
            ImgGetTool().getImg(this, 11)
        }
    }


    //获取解码后的图片
    fun decodeBitmap(uri: Uri?): Bitmap? {
        var bm: Bitmap? = null
        var `is`: InputStream? = null
        try {
            val resolver: ContentResolver = contentResolver
            // A null uri throws inside the try, so the exception is printed and the method returns
            // null, which onActivityResult ignores.
            `is` = resolver.openInputStream(uri!!)
            val bis = BufferedInputStream(`is`)
            val options = BitmapFactory.Options()
            options.inSampleSize = 2
            bm = BitmapFactory.decodeStream(bis, null, options)
            bis.reset()
            bm = BitmapFactory.decodeStream(`is`)
            `is`!!.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            `is`?.close()
        }
        return bm
    }


    private lateinit var adapter: CommonAdapter<String>
    private var wallpapers = mutableListOf<String>()
    private var selectedPosition = 0
    private var displayBg = ""
    private var bgList: MutableList<String> = ArrayList()

    private fun selectBackground(bg: String, position: Int) {
        displayBg = bg
        // Only the old and new rows are redrawn. For example, if row 0 is current and row 2 is
        // tapped, row 0 hides its mark and row 2 shows it.
        adapter.notifyItemChanged(selectedPosition)
        adapter.notifyItemChanged(position)
        selectedPosition = position

        // This is the only place in this screen that updates the record, so added backgrounds are
        // saved with it only when a background is selected.
        val userinfo = UserModelManager().query(userPhone)
        userinfo.displayBg = displayBg
        userinfo.bgList = bgList
        UserModelManager().update(userinfo)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            11 -> {
                if (resultCode == RESULT_OK) {
                    // A result without an image, or one that cannot be decoded, is ignored.
                    val anImage: Bitmap = decodeBitmap(data?.data) ?: return


                    val newPath = imageToFile(anImage, this)
                    // The new path goes to the end of bgList, so the added image appears as the
                    // last item once setData refreshes the adapter.
                    bgList.add(newPath!!)
                    adapter.setData(bgList)
                }
            }
        }
    }

}
