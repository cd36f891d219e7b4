/*
 * Everything runs in the constructor, so the dialog is built but not shown when the instance is
 * returned.
 */
package memory.ui.core.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.annotation.LayoutRes

/**
 * The app's one dialog: no title, a transparent window so the layout shows as drawn; the content
 * is [layoutId], then [init] sets it up.
 */
class CustomDialog(activity: Activity, @LayoutRes layoutId: Int, init: (CustomDialog) -> Unit) :
    Dialog(activity) {
    init {
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutId)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // init runs last, once the content views exist for it to look up.
        init(this)
    }
}
