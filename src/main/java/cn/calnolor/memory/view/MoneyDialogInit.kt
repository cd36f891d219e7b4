/*
 * Sets up a CustomDialog's WebView to show a page bundled in the app's assets. owner must be
 * assigned before invoke runs, because the background colour is read from its resources.
 */
package cn.calnolor.memory.view

import android.os.Build
import android.webkit.WebView
import cn.calnolor.memory.R
import memory.ui.core.dialog.CustomDialog
import memory.ui.core.fragment.MoneyFragment

class MoneyDialogInit : (CustomDialog) -> Unit {
    lateinit var owner: MoneyFragment

    override fun invoke(dialog: CustomDialog) {
        val webView = dialog.findViewById<WebView>(R.id.wv_loading)
        webView.settings.javaScriptEnabled = true
        webView.settings.blockNetworkImage = false
        webView.settings.javaScriptEnabled = true
        webView.setBackgroundColor(owner.resources.getColor(R.color.black_99))
        if (Build.VERSION.SDK_INT >= 21) {
            // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW; the setting only exists from API 21 on.
            webView.settings.mixedContentMode = 0
        }
        webView.loadUrl(
            "file:///android_asset/demo/data.html"
        )
    }
}
