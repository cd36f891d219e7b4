/*
 * Drives the home screen: each tappable area first checks for a stored token and opens the phone
 * login pager when the token is missing. When a token is present, the area opens a screen or a
 * dialog instead. onResume reloads the stored user for the saved phone, redraws the background,
 * avatars, day count and event count, and asks the server for sign-in days and membership. That
 * membership is cached under vip_member for the member-only paths to read. The background dialog
 * and onActivityResult share bgList, currentIndex and adapter: an image picked with request code
 * 11 is appended and selected, and only the dialog's confirm button writes the list and the choice
 * back to the user record.
 */
package cn.calnolor.memory.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.memory.R
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.manager.EventModelManager
import cn.calnolor.memory.model.UserModel
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.self_view.RoundImageView
import cn.calnolor.memory.tool.GetPhoneTool
import cn.calnolor.memory.tool.ImgGetTool
import cn.calnolor.memory.tool.RecyclerViewTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.imageToFile
import cn.calnolor.memory.tool.loadCircleImage2
import cn.calnolor.memory.tool.loadMainBgImage
import memory.ui.core.base.BaseFragment
import frame.app.ui.base.CommonAdapter
import memory.ui.core.dialog.CustomDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import java.io.InputStream
import unnamed.ResultObserver

class MainFragment : BaseFragment() {
    /**
     * Last user record loaded by refreshView; each call replaces it.
     */
    private var model: UserModel? = null
    /**
     * Created each time the background dialog opens; onActivityResult dereferences it, so an image
     * result with request code 11 is only expected after displayBg has run.
     */
    private var adapter: CommonAdapter<String>? = null
    /**
     * Index into bgList of the selected background; it survives between dialog openings and is
     * reset by displayBg or moved to a new image by onActivityResult.
     */
    private var currentIndex = 0
    private var flag = true
    /**
     * Working copy of the user's background list, replaced from the stored user whenever the
     * dialog opens and appended to by onActivityResult.
     */
    private var bgList: MutableList<String> = ArrayList()


    override fun initData() {
        // Each area below repeats the same gate: a null or empty token sends the user to the phone
        // pager, and any other value runs the action.
        requireView().findViewById<RelativeLayout>(R.id.rl_main2_1).clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(activity)
            } else
                activity.startActivity<Main2Activity>()

        }
        requireView().findViewById<RelativeLayout>(R.id.rl_main2_2).clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(activity)
            } else
                activity.startActivity<SignActivity>()

        }
        requireView().findViewById<RelativeLayout>(R.id.rl_main2_3).clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(activity)
            } else
                displayLove()

        }
        requireView().findViewById<RelativeLayout>(R.id.rl_main2_4).clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(activity)
            } else
                activity.startActivity<LuckyActivity>()

        }

        // Changing the background needs both a token and a nonzero vip_member value as last stored
        // by getUserInfo; the default 0 counts as not a member and leads to VIPActivity.
        requireView().findViewById<ImageView>(R.id.iv_bg).clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(activity)
            } else
                if (SPUtils.getData("vip_member", 0) == 0)
                    activity.startActivity<VIPActivity>()
                else
                displayBg()

        }

        // Both avatars open the same screen behind the same token check.
        requireView().findViewById<ImageView>(R.id.iv_head_left).clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(activity)
            } else
            activity.startActivity<HeadNameActivity>()

        }
        requireView().findViewById<ImageView>(R.id.iv_head_right).clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(activity)
            } else
                activity.startActivity<HeadNameActivity>()

        }


    }

    fun displayBg() {
        // Tapping a row only moves currentIndex and rebinds every row, so the single visible
        // select mark follows the last tap.
        CustomDialog(activity, R.layout.layout_display_bg) { dialog ->
            val iv_close: ImageView = dialog.findViewById(R.id.iv_close)
            val iv_add_bg: ImageView = dialog.findViewById(R.id.iv_add_bg)
            val rv: RecyclerView? = dialog.findViewById(R.id.rv)
            val tv_confirm: TextView = dialog.findViewById(R.id.tv_confirm)
            val phone = SPUtils.getData("phone", "")
            val user = UserModelManager().query(phone)
            bgList = user.bgList
            // A picture added last time but not confirmed is not in the reloaded list, so a
            // selection past its end falls back to the first background.
            if (currentIndex >= bgList.size) currentIndex = 0
            adapter = CommonAdapter(activity, R.layout.item_dress_bg, bgList) { view, position, item ->
                val iv_select = view.findViewById<View>(R.id.iv_select) as ImageView
                val iv_bg = view.findViewById<View>(R.id.iv_bg) as ImageView
                iv_bg.loadMainBgImage(item)
                if (currentIndex == position) iv_select.visibility =
                    View.VISIBLE else iv_select.visibility = View.GONE

                view.clickWithTrigger {
                    currentIndex = position
                    adapter!!.notifyDataSetChanged()
                }

            }
            RecyclerViewTool.setAdapterRv2(adapter, activity, rv)

            iv_add_bg.clickWithTrigger {
                // Request code 11 is the value onActivityResult matches to receive the picked
                // image.
                ImgGetTool().getImg(activity,11)
            }

            iv_close.clickWithTrigger {
                dialog.dismiss()
            }
            tv_confirm.clickWithTrigger {
                // Confirm is the only step that persists: it stores the selected path and the
                // whole list, including images added while the dialog was open, then redraws the
                // main background.
                user.displayBg=bgList[currentIndex]
                user.bgList=bgList
                UserModelManager().update(user)
                requireView().findViewById<ImageView>(R.id.iv_main_bg).loadMainBgImage(user.displayBg)
                dialog.dismiss()
            }
        }.show()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results for code 11 are handled; the saved file path is appended and
        // selected, so with two backgrounds already listed the new one gets index 2.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // A result without an image, or one that cannot be decoded, is ignored.
            val bmp = decodeUri(data?.data) ?: return
            val imgPath = imageToFile(bmp, activity)
            bgList.add(imgPath!!)
            currentIndex =bgList.size-1
            adapter!!.setData(bgList)
        }
    }

    /**
     * Runs on every return to the fragment, so user data changed in other screens is redrawn and
     * the server info is requested again.
     */
    override fun onResume() {
        super.onResume()
        val phone = SPUtils.getData("phone", "")
        val userModel = UserModelManager().query(phone)
        requireView().findViewById<ImageView>(R.id.iv_main_bg).loadMainBgImage(userModel.displayBg)
        getUserInfo()
        refreshView()
    }

    /**
     * Re-reads the user for the stored phone and fills in the value from getTimestampTime2 for the
     * start time, both avatars, and the number of events stored for that phone.
     */
    fun refreshView() {
        val phone = SPUtils.getData("phone", "")
        val userModel = UserModelManager().query(phone)
        model = userModel
        flag = flag != model!!.isComplete
        val startTime = model!!.startTime
        val days = TimeTool().getTimestampTime2(startTime)
        requireView().findViewById<TextView>(R.id.tv_days).text = days.toString()
        requireView().findViewById<ImageView>(R.id.iv_head_left).loadCircleImage2(model!!.headGirl)
        requireView().findViewById<ImageView>(R.id.iv_head_right).loadCircleImage2(model!!.headMan)

        val eventModels = EventModelManager().queryAll_phone(phone)
        requireView().findViewById<TextView>(R.id.tv_num_main2).text = eventModels.size.toString()


    }

    fun displayLove() {
        // Builds a card from the stored user: the two names, the start date, the day count, both
        // avatars and the chosen background.
        CustomDialog(activity, R.layout.layout_love) { dialog ->
            val rl_save: RelativeLayout = dialog.findViewById(R.id.rl_save)
            val iv_close: ImageView = dialog.findViewById(R.id.iv_close)
            val iv_head_left: ImageView = dialog.findViewById(R.id.iv_head_left)
            val iv_head_right: ImageView = dialog.findViewById(R.id.iv_head_right)
            val iv_bg: RoundImageView = dialog.findViewById(R.id.iv_bg)
            val tv_name: TextView = dialog.findViewById(R.id.tv_name)
            val tv_Time: TextView = dialog.findViewById(R.id.tv_Time)
            val tv_day: TextView = dialog.findViewById(R.id.tv_day)
            val iv_vip: TextView = dialog.findViewById(R.id.iv_vip)
            val tv_save: TextView = dialog.findViewById(R.id.tv_save)
            // Members get the VIP mark hidden; the default 0 means not a member.
            if (SPUtils.getData("vip_member", 0) != 0)
                iv_vip.visibility = View.INVISIBLE


            iv_close.clickWithTrigger {
                dialog.dismiss()
            }
            val phone = SPUtils.getData("phone", "")
            val model = UserModelManager().query(phone)
            val startTime = model.startTime
            val days = TimeTool().getTimestampTime2(startTime)
            tv_day.text = days.toString()
            // A missing name falls back to 我, so nameGirl null and nameMan "A" show as "我&A".
            val nameGirl = model.nameGirl ?: "我"
            val nameMan = model.nameMan ?: "我"
            tv_name.text = "$nameGirl&$nameMan"
            val formatStr = TimeTool().timestampToTime2(startTime.toString(), "yyyy年MM月dd日我们正式在一起啦")
            tv_Time.text = formatStr
            iv_head_left.loadCircleImage2(model.headGirl)
            iv_head_right.loadCircleImage2(model.headMan)
            iv_bg.loadMainBgImage(model.displayBg)
            tv_save.clickWithTrigger {
                // Saving is for members only; for members the rl_save area is drawn into a bitmap
                // and saved, a null bitmap shows a failure toast, and the dialog closes in both
                // cases.
                if (SPUtils.getData("vip_member", 0) == 0)
                    activity.startActivity<VIPActivity>()
                else {
                    val bitmap: Bitmap? = GetPhoneTool().view2Bitmap(rl_save)
                    if (bitmap == null) SPUtils.toastLong("保存失败！") else GetPhoneTool().saveBitmap(
                        activity,
                        bitmap
                    )

                    dialog.dismiss()
                }

            }
        }.show()
    }

    /**
     * 根据uri获取bitmap
     */
    fun decodeUri(selectedImage: Uri?): Bitmap? {
        // A null uri throws at the !! below and, like a stream that cannot be opened, ends in the
        // catch, so the method returns null; the finally block closes the stream whenever one was
        // opened.
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        try {
            val resolver = activity.contentResolver
            inputStream = resolver.openInputStream(selectedImage!!)
            bitmap = BitmapFactory.decodeStream(inputStream)
            // If reset throws, the catch still leaves the already decoded bitmap to be returned.
            inputStream!!.reset()

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return bitmap
    }

    fun getUserInfo() {
        // The request runs on an io thread and its result is handled on the main thread; the empty
        // error callback leaves the screen unchanged on failure.
        RetrofitUtil.retrofitService.getUserInfo()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultObserver({ bean ->
                if (bean.code == 0) {
                    val signDays = bean.data!!.sign_days
                    requireView().findViewById<TextView>(R.id.tv_sign_main2).text = "$signDays"
                    // Caches membership for the VIP checks in the background click, displayLove
                    // and its save button.
                    SPUtils.putData("vip_member", bean.data!!.is_vip)

                    val token = SPUtils.getData("token", "") as String?
                    if (!token.isNullOrEmpty()){
                        // The flag in the "key" store makes DressUp2Activity open only while it
                        // reads 0; after the launch it is set to 1, so later successful responses
                        // skip it.
                        val isDisplay= SPUtils.getData("DressUp2Activity", 0,"key")
                        if (isDisplay == 0) {
                            activity.startActivity<DressUp2Activity>()
                            SPUtils.putData("DressUp2Activity",1,"key")
                        }
                    }
                }
            }, { }))

    }

    /**
     * Supplies the layout id for the base fragment.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_main
    }
}
