/*
 * Shows the dialog_loanding layout in a dialog with the transparentDialog style, centred and sized
 * to wrap its content.
 */
package cn.calnolor.memory.tool

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import cn.calnolor.memory.R

class LoandingDialog(context: Context,extra:Int) : Dialog(context,R.style.transparentDialog) {
    /**
     * Passes 0 as extra.
     */
    constructor(context: Context) : this(context, 0)

    init {
        setContentView(R.layout.dialog_loanding)
        val win=window
        win?.setGravity(Gravity.CENTER)
        win?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
