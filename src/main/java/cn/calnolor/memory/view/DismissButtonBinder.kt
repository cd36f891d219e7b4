package cn.calnolor.memory.view

import android.widget.TextView
import base.common.ui.dialog.ConfirmDialog
import cn.calnolor.memory.R
import cn.calnolor.memory.tool.clickWithTrigger

/**
 * This sets up a dialog so its tv_confirm view closes it. The dialog layout must contain
 * tv_confirm.
 */
object DismissButtonBinder : (ConfirmDialog) -> Unit {
    override fun invoke(bbb: ConfirmDialog) {
        val tv_confirm = bbb.findViewById<TextView>(R.id.tv_confirm)
        tv_confirm.clickWithTrigger {
            bbb.dismiss()
        }
    }
}
