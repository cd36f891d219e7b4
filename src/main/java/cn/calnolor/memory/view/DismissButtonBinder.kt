/*
 * Gives a custom dialog a close action: the dialog's confirm text view gets a click handler that
 * dismisses that same dialog.
 */
package cn.calnolor.memory.view

import android.widget.TextView
import memory.ui.core.dialog.CustomDialog
import cn.calnolor.memory.R
import cn.calnolor.memory.tool.clickWithTrigger

object DismissButtonBinder : (CustomDialog) -> Unit {
    override fun invoke(dialog: CustomDialog) {
        val tv_confirm = dialog.findViewById<TextView>(R.id.tv_confirm)
        tv_confirm.clickWithTrigger {
            dialog.dismiss()
        }
    }
}
