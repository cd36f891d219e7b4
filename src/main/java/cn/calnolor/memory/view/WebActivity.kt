/*
 * Hosts a full-screen web page whose URL and top-bar mode arrive as intent extras under urlKey and
 * hideKey. initViews configures the WebView, exposes JsInteration to page scripts, then loads the
 * URL behind a loading dialog that the progress callback dismisses at 100; a missing or empty URL
 * closes the screen. Scrolling fades in the top bar, non-http links go to other apps, and back
 * walks the page history before closing. onResume pushes any stored callback_status into the page
 * once.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.tool.JsInteration
import cn.calnolor.memory.tool.SPUtils
import memory.ui.core.dialog.CustomDialog

@SuppressLint("Registered")
class WebActivity : BaseActivity() {

    /**
     * Created only when a URL is actually loaded and dismissed by onProgressChanged on reaching
     * 100; otherwise it stays null.
     */
    private var dialog: Dialog? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    private var url: String? = null

    /**
     * When true, the top bar is shown from the start and the scroll listener leaves it untouched.
     */
    private var hidden = false

    @SuppressLint("NewApi", "JavascriptInterface")
    override fun initViews() {
        super.initViews()
        val webView = findCachedView(R.id.webView) as WebView


        val webSetting = webView.settings
        //支持js
        webSetting.javaScriptEnabled = true
        //不支持缩放
        webSetting.setSupportZoom(false)
        webView.setVerticalScrollbarOverlay(false)
        //自动适应屏幕
        webSetting.useWideViewPort = true
        webSetting.allowFileAccessFromFileURLs = false
        webSetting.useWideViewPort = true
        //以概览模式加载页面
        webSetting.loadWithOverviewMode = true
        webSetting.domStorageEnabled = true
        //设置编码
        webSetting.defaultTextEncodingName = "UTF-8"
        webSetting.builtInZoomControls = false
        webSetting.displayZoomControls = false


        webView.isVerticalScrollBarEnabled = false
        // 0 is a fully transparent colour, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0)
        // Page scripts reach JsInteration as the global object named android.
        webView.addJavascriptInterface(JsInteration(this@WebActivity, webView), "android")


        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                (findCachedView(R.id.pb_p) as ProgressBar).progress = newProgress
                // 100 means the page finished loading; this also fires for later navigations, when
                // the dialog is already dismissed.
                if (newProgress == 100) {
                    (findCachedView(R.id.pb_p) as ProgressBar).visibility = View.GONE
                    dialog?.dismiss()
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                (findCachedView(R.id.tv_title) as TextView).text = title
            }
        }
        // Fades the top bar in over the first 200 px of scroll: scrollY 50 gives alpha 0.25, 200
        // gives 1, and anything further keeps it at 1.
        webView.setOnScrollChangeListener { _, _, scrollY: Int, _, _ ->
            if (!hidden) {
                if (scrollY <= 200) {
                    (findCachedView(R.id.rl_top) as RelativeLayout).visibility = View.VISIBLE
                    (findCachedView(R.id.rl_top) as RelativeLayout).alpha = scrollY / 200f
                } else {
                    (findCachedView(R.id.rl_top) as RelativeLayout).alpha = 1f
                }
            }
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        //获取进入的url
        url = intent.getStringExtra(urlKey)
        hidden = intent.getBooleanExtra(hideKey, false)
        if (hidden) {
            (findCachedView(R.id.rl_top) as RelativeLayout).visibility = View.VISIBLE
        }
        // A null extra (the elvis branch) and an empty string both close the activity at once.
        url?.also {
            if (it.isNotEmpty()) {
                dialog = CustomDialog(this, R.layout.dialog_web_loading, DialogWebViewInit(this)).apply { show() }
                webView.loadUrl(it)
            } else {
                finish()
            }
        } ?: finish()
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                SPUtils.logE(description.toString())
                // Raised when the WebView itself tries to load a scheme it cannot handle, which
                // the false return in shouldOverrideUrlLoading can lead to; the screen then
                // closes.
                if ("net::ERR_UNKNOWN_URL_SCHEME" == description) {

                    finish()
                }
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // The base handler cancels the request, so a page with a certificate error does
                // not load; only its URL is logged.
                super.onReceivedSslError(view, handler, error)
                SPUtils.logE(error.url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Anything not starting with "http" (which also covers https), such as tel:123,
                // goes to whichever app handles ACTION_VIEW; returning false after that still lets
                // the WebView attempt the URL itself.
                return if (!url.startsWith("http")) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                        false //处理scheme协议的链接。
                    } catch (e: ActivityNotFoundException) {
                        // No app takes the link: the page stays as it is.
                        SPUtils.logE(e)
                        true
                    }
                } else {
                    // The base method returns false, so http and https pages load inside this
                    // WebView.
                    super.shouldOverrideUrlLoading(view, url)
                }

            }
        }


    }

    @SuppressLint("MissingSuperCall")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val webView = findCachedView(R.id.webView) as WebView
            // Back first walks the page history; only when no history is left does it fall through
            // to close the screen.
            if (webView.canGoBack()) {
                webView.goBack()//返回上个页面
                return true
            }
        } else {
            // Only back closes the page; other keys (volume and the like) keep their usual handling.
            return super.onKeyDown(keyCode, event)
        }
        (findCachedView(R.id.webView) as WebView).settings.apply {
            // Caching is turned off on this WebView's settings just before the activity finishes.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        finish()
        return true
    }

    companion object {
        /**
         * Intent extra names that callers use to pass the start URL and the hide flag.
         */
        var urlKey = "url"
        var hideKey = "is_hide"
    }


    override fun onResume() {
        super.onResume()
        // A nonzero callback_status (default 0) is passed to the page's getStatus function, so 3
        // becomes javascript:getStatus('3'); it is then reset to 0 so it is delivered only once.
        with(SPUtils.getData("callback_status", 0)) {
            if (this != 0) {
                (findCachedView(R.id.webView) as WebView).loadUrl("javascript:getStatus('$this')")
                SPUtils.putData("callback_status", 0)
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    val viewCache = HashMap<Int, View?>()
    override fun findCachedView(id: Int): View? {
        // The first lookup of an id stores the view it finds; later calls reuse it, so repeated
        // casts in initViews and the callbacks read the map instead of searching the view tree.
        return viewCache[id] ?: findViewById<View>(id).also {
            viewCache[id] = it
        }
    }

}
