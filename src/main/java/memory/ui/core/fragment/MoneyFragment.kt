/*
 * Shows a loading dialog before the WebView is configured, and closes it from onPageFinished. The
 * page can call JsInteration as the "android" object. The address comes from "main_flzx" in the
 * "key" store, with the phone and token from the default store added as query parameters.
 */
package memory.ui.core.fragment

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.calnolor.memory.R
import cn.calnolor.memory.tool.JsInteration
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.view.MoneyDialogInit
import kotlinx.android.synthetic.main.fragment_money.*
import memory.ui.core.base.BaseFragment
import memory.ui.core.dialog.CustomDialog

/**
 * Money tab: the "main_flzx" page with the user's phone and token, behind a loading dialog that
 * closes once the page has loaded.
 */
class MoneyFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_money

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initData() {
        // The fragment is set as owner before the dialog constructor runs this init.
        val dialog = CustomDialog(activity, R.layout.dialog_web_loading, MoneyDialogInit().apply { owner = this@MoneyFragment })
        dialog.show()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(JsInteration(activity, webView), "android")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dialog.dismiss()
            }
        }
        val url = SPUtils.getData("main_flzx", "", "key")
        // Built as stored url + "?phone=" + phone + "&token=" + token. With nothing stored, both
        // values are empty.
        webView.loadUrl("${url}?phone=${SPUtils.getData("phone", "")}&token=${SPUtils.getData("token", "")}")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the page history first. Returning false once there is none leaves the
        // key to the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }
}
