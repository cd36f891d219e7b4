/*
 * Lists the backgrounds of the user found by the stored phone number as R.layout.item_wp rows,
 * three to a row setting, with a tick on the one equal to the current theme. Tapping a row stores
 * it as the theme and closes the screen.
 */
package cn.calnolor.memory.view

import android.view.View
import android.widget.ImageView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.tool.RecyclerViewTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.loadRoundCornerImage2
import frame.app.ui.base.CommonAdapter

/**
 * Picks an event theme from the user's backgrounds; the choice is stored under "bitmap", which
 * AddEventActivity's saveEvent reads.
 */
class ImgActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_img
    }

    override fun initViews() {
        super.initViews()
        val bgList = UserModelManager().query(SPUtils.getData("phone", "")).bgList
        val theme = SPUtils.getData("bitmap", "")
        val adapter = CommonAdapter<String>(this, R.layout.item_wp, bgList) { view, _, item ->
            view.findViewById<ImageView>(R.id.iv_bg).loadRoundCornerImage2(item)
            // The tick needs an exact string match, so no row is marked while "bitmap" is still
            // empty.
            view.findViewById<ImageView>(R.id.iv_selected).visibility =
                if (item == theme) View.VISIBLE else View.GONE
            // Rebinding a row replaces its listener, so each row keeps exactly one debounced
            // listener.
            view.clickWithTrigger {
                SPUtils.putData("bitmap", item)
                finish()
            }
        }
        RecyclerViewTool.setAdapterRv3(adapter, this, findViewById(R.id.rv_img), 3)
    }
}
