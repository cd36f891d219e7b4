/*
 * Sets up the loading dialog's web view. CustomDialog calls this function object with itself, and
 * the function finds the WebView, enables scripts and images, tints the background with black_99
 * and loads a page bundled in the app's assets.
 */
package cn.calnolor.memory.view

import android.os.Build
import android.webkit.WebView
import cn.calnolor.memory.R
import memory.ui.core.dialog.CustomDialog

class DialogWebViewInit(private val activity: WebActivity) : (CustomDialog) -> Unit {
    override fun invoke(dialog: CustomDialog) {
        val webView = dialog.findViewById<WebView>(R.id.wv_loading)
        //支持js
        webView.settings.javaScriptEnabled = true
        //允许加载图片
        webView.settings.blockNetworkImage = false
        webView.settings.javaScriptEnabled = true
        //设置背景颜色
        webView.setBackgroundColor(activity.resources.getColor(R.color.black_99))
        // The mixed-content setting only exists from API 21, which is why the version check is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
//Android 5.0以上默认不支持Mixed Content
            webView.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        //loadUrl
        val url = "file:///android_asset/demo/data.html"

        webView.loadUrl(url)
    }
}
