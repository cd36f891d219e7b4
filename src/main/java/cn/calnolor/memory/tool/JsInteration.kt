/*
 * Exposes methods of the hosting BaseActivity to JavaScript running in its WebView. Each
 * @JavascriptInterface method can be called by page scripts. WebView delivers those calls on a
 * background thread, so methods that touch the UI or finish the activity post their work to the
 * main looper. Through the bridge the page can read the channel name, open http(s) links in a
 * browser, open the wallet, go back, log out, and request ads. Ad results return to the page
 * through its global JavaScript function getStatus.
 */
package cn.calnolor.memory.tool

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView

import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.tool.csj.AdFullScreenTool
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.RewardTool
import cn.calnolor.memory.view.MainActivity
import cn.calnolor.memory.view.WalletActivity

import org.jetbrains.anko.internals.AnkoInternals

/**
 * describe:js互调
 */
class JsInteration(val activity: BaseActivity,val view: WebView) {

    @JavascriptInterface
    fun getChannel():String{
        // Channel name comes from ChannelName for this activity.
        return ChannelName.getChannel(activity)
    }

    @JavascriptInterface
    fun startH5(url:String){
        val uri=Uri.parse(url)
        val scheme=uri.scheme?.lowercase()
        // Only http and https links, in any letter case, are opened; any other scheme, or none
        // (null), is ignored silently.
        if (scheme!="http"&&scheme!="https"){
            return
        }
        // Hands the link to an external browser, since the BROWSABLE category limits matches to
        // activities that accept links.
        val intent= Intent(Intent.ACTION_VIEW,uri)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        activity.startActivity(intent)
    }

    @JavascriptInterface
    fun goWalletActivity(){
        // Opens WalletActivity with no extras, called directly rather than posted to the main
        // looper.
        AnkoInternals.internalStartActivity(activity, WalletActivity::class.java, arrayOf())
    }

    @JavascriptInterface
    fun finishActivity(){
        // In MainActivity a back key press is simulated with a null event, so its own back
        // handling decides what happens; any other activity simply finishes.
        Handler(Looper.getMainLooper()).post {
            if (activity is MainActivity){
                activity.onKeyDown(KeyEvent.KEYCODE_BACK,null)
            }else{
                activity.finish()
            }
        }

    }

    /**
     * 接受js传递过来的运动步数
     */
    @JavascriptInterface
    fun addStepNumber(num:String){
    }
    /**
     * 退出登录
     */
    @JavascriptInterface
    fun loginActivity(){
        // On the main thread, initPhonePager runs first, then all SPUtils data is cleared, then
        // the activity closes.
        Handler(Looper.getMainLooper()).post {
            GetPhoneTool().initPhonePager(activity)
            SPUtils.clearData()
            activity.finish()

        }

    }


    //打开穿山甲全屏
    @JavascriptInterface
    fun startFullScreenAd(type:String){
        Handler(Looper.getMainLooper()).post {
            SPUtils.logE("============"+type)
            // csj_switch defaults to 1, so ads are shown unless another value is stored; otherwise
            // the page gets getStatus('1') at once.
            if (SPUtils.getData("csj_switch", 1, "key") ==1){
                // Type 1 gives a full-screen ad, 2 half-screen, 3 reward, 4 nothing, and any other
                // number falls back to full-screen.
                var adType=type.toInt()
                // callback_status is set to 0 before the ad starts and again whenever an ad
                // reports status 4.
                SPUtils.putData("callback_status",0)
                if (adType==1){
                    AdFullScreenTool.startFullScreen(activity)
                    // The listener is registered right after the ad is started; only status 4 is
                    // passed on to the page, as getStatus('4'), and other statuses are ignored.
                    AdFullScreenTool.setOnListener(object :AdFullScreenTool.OnListener{
                        override fun onClick(status: Int) {
                            if (status==4){
                                view.loadUrl("javascript:getStatus('4')")
                                SPUtils.putData("callback_status",0)

                            }
                        }
                    })
                }else if (adType==2){
                    AdHalfScreenTool.startHalfScreen(activity)
                    AdHalfScreenTool.setOnListener(object :AdHalfScreenTool.OnListener{
                        override fun onClick(status: Int) {
                            if (status==4){
                                view.loadUrl("javascript:getStatus('4')")
                                SPUtils.putData("callback_status",0)
                            }
                        }
                    })
                }else if (adType==3){
                    RewardTool.startReward(activity)
                    RewardTool.setOnListener(object :RewardTool.OnListener{
                        override fun onClick(status: Int) {
                            if (status==4){
                                view.loadUrl("javascript:getStatus('4')")
                                SPUtils.putData("callback_status",0)
                            }
                        }
                    })
                }else if (adType==4){

                }else{
                    AdFullScreenTool.startFullScreen(activity)
                    AdFullScreenTool.setOnListener(object :AdFullScreenTool.OnListener{
                        override fun onClick(status: Int) {
                            if (status==4){
                                view.loadUrl("javascript:getStatus('4')")
                                SPUtils.putData("callback_status",0)
                            }
                        }
                    })
                }
            }else{
                view.loadUrl("javascript:getStatus('1')")
            }


        }

    }
}
