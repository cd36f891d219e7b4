/*
 * Loads and plays full-screen video ads through the ad SDK, keeping one preloaded ad in static
 * state. setFullScreen starts a load, and its callback stores the ad and attaches interaction
 * handlers. startFullScreen plays the stored ad, drops it and starts loading the next; when none
 * is stored, it only starts a load. Complete and skip write 1 or 2 to the callback_status
 * preference, and the single OnListener hears 1, 2, or 5 on close.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;

import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class AdFullScreenTool {

    /**
     * Set by the load callback and cleared by startFullScreen right after showing, so each stored
     * ad is shown at most once from here.
     */
    private static TTFullScreenVideoAd mttFullVideoAd;
    private static boolean mIsLoaded;
    private static AdSlot adSlot ;

    private static TTAdNative mTTAdNative;

    public static OnListener mListener;



   // 加载全屏广告
    public static TTFullScreenVideoAd setFullScreen() {
        // Each call replaces the loader and slot in the static fields. The ad from this request
        // reaches mttFullVideoAd only when onFullScreenVideoAdLoad runs, so the return value is
        // whatever the field holds at return time.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstanceDelegate());
        String codeID = SPUtils.Companion.getData("full_screen_codeid", "" ,"key_csj");
         adSlot = new AdSlot.Builder()
                .setCodeId(codeID)//获取全屏视频广告id
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(500,500)
                .build();
        SPUtils.Companion.logE(codeID+"---------2","12345");
        // Load errors are only logged: no status is stored and the listener is not told. A later
        // startFullScreen finds no ad and starts another load.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE(code+message,"12345");
            }
            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                SPUtils.Companion.logE("FullVideoAd loaded  "+"广告类型：","12345");
                mttFullVideoAd = ad;
                mIsLoaded=false;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("FullVideoAd 显示","12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("FullVideoAd bar click","12345");
                    }

                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("FullVideoAd 关闭","12345");
                        // Close reaches the listener as 5 but is never stored in callback_status.
                        if (mListener!=null)
                            mListener.onClick(5);
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("FullVideoAd 完成","12345");
                        // The status is stored before the listener runs, so a listener that reads
                        // callback_status already sees 1.
                        setSp(1);
                        if (mListener!=null)
                            mListener.onClick(1);
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("FullVideoAd 跳过","12345");
                        setSp(2);
                        if (mListener!=null)
                            mListener.onClick(2);
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                mIsLoaded = true;
                SPUtils.Companion.logE("---------onFullScreenVideoCached","12345");
            }
        });
        return mttFullVideoAd;
    }


    // 监听接口
     public interface  OnListener{
        void onClick(int position);
    }

    /**
     * One static slot: a later call replaces the earlier listener.
     */
    public static void setOnListener(OnListener listener) {
        mListener = listener;
    }

     /**
      * Writes the outcome under callback_status in the store named by the app's package name, the
      * key startFullScreen resets to 0.
      */
     private static void setSp(int position){
        // 1 完成 ;2 跳过
        SPUtils.Companion.putData( "callback_status" ,position,MyApp.Companion.getInstanceDelegate().getPackageName());
    }

    // 开始全屏
    public static void startFullScreen(Activity activity){
        // Reset to 0 first, so a 1 or 2 left by an earlier ad is not taken for this play's result.
        SPUtils.Companion.putData( "callback_status" ,0,MyApp.Companion.getInstanceDelegate().getPackageName());
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Cleared before reloading so the same ad cannot be shown twice. setFullScreen then
            // builds a fresh loader and slot and preloads the next ad.
            mttFullVideoAd = null;

            // 重新加载广告
            mTTAdNative=null;
            adSlot =null;
            setFullScreen();

        } else {
            SPUtils.Companion.logE("请先加载广告","12345");
            // With nothing stored, no ad is shown on this call; the load started here readies one
            // for a later call.
            setFullScreen();
        }
    }



}
