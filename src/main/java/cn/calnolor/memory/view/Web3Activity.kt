/*
 * Sets up a WebView with JavaScript and DOM storage, drives the progress bar from page progress,
 * and shows the title bar of the shared activity_web layout. Back presses step through the WebView
 * history first. The exit dialog is reached only from the first page.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.tool.ProductTool

/**
 * Product page: shows the link passed under KEY_URL with the title under KEY_TITLE. Leaving it
 * goes through ProductTool's exit dialog, which offers another product in its place.
 */
class Web3Activity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        super.initViews()
        val webView = findViewById<WebView>(R.id.webView)
        val progress = findViewById<ProgressBar>(R.id.pb_p)
        findViewById<View>(R.id.rl_top).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(KEY_TITLE)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progress.progress = newProgress
                // The bar is hidden at 100 and nothing shows it again, so later pages load without
                // it.
                if (newProgress == 100) progress.visibility = View.GONE
            }
        }
        // When the extra is missing, an empty string is loaded.
        webView.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        val webView = findViewById<WebView>(R.id.webView)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // Type 7 leads to displayExit3; its exit button finishes this page.
            ProductTool { finish() }.displayExit(7, this)
        }
        // Every back press is consumed here, so the system never closes this page on its own.
        return true
    }

    companion object {
        var KEY_URL = "url"
        var KEY_TITLE = "title"
    }
}
