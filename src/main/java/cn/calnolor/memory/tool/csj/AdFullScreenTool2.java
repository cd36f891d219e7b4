/*
 * Loads and plays full-screen video ads through the ad SDK with the same static, single-slot flow
 * as AdFullScreenTool. setFullScreen requests an ad, and its callback stores it along with
 * interaction and download handlers; startFullScreen plays the stored ad. It reads the same
 * full_screen_codeid setting and writes the same callback_status preference, so both tools report
 * into one shared status. Unlike AdFullScreenTool, closing notifies no listener and playing starts
 * no new load. The next startFullScreen call therefore finds no ad and loads one instead of
 * playing.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;
import android.util.Log;

import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class AdFullScreenTool2 {

    private static TTFullScreenVideoAd mttFullVideoAd;
    private static boolean mIsLoaded;
    private static AdSlot adSlot ;

    private static TTAdNative mTTAdNative;

    /**
     * Typed with AdFullScreenTool's listener interface, so one callback object can be registered
     * with both tools. Here it hears 1 on complete and 2 on skip.
     */
    public static AdFullScreenTool.OnListener mListener;
    /**
     * Goes true on the first onDownloadActive of a download and back to false on onIdle.
     */
    private static boolean mHasShowDownloadActive;



   // 加载全屏广告
    public static TTFullScreenVideoAd setFullScreen() {
        // Each call replaces the loader and slot in the static fields. The requested ad lands in
        // mttFullVideoAd only when onFullScreenVideoAdLoad runs, so the return value is the
        // field's content at return time.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstanceDelegate());
        String codeID = SPUtils.Companion.getData("full_screen_codeid", "" ,"key_csj");
         adSlot = new AdSlot.Builder()
                .setCodeId(codeID)//获取全屏视频广告id
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(500,500)
                .build();
        SPUtils.Companion.logE(codeID+"---------2","12345");
        // Errors are only logged, leaving mttFullVideoAd and callback_status as they were.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE(code+message,"12345");
            }
            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                // getAdType turns the SDK's numeric ad type into a label, used only in this log
                // line.
                SPUtils.Companion.logE("FullVideoAd loaded  "+"广告类型："+getAdType(ad.getFullVideoAdType()),"12345");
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
                        // Close is only logged here; no listener call and no stored status.
                        SPUtils.Companion.logE("FullVideoAd 关闭","12345");
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("FullVideoAd 完成","12345");
                        // Stored before notifying, so the listener can already read 1 from
                        // callback_status.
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


                // Download events log byte counts and names under the tag DML. They write no
                // status and call no listener.
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d(
                                "DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes +
                                        ",fileName=" + fileName + ",appName=" + appName
                        );

                        // The check limits the flag change to the first active event of a
                        // download; later progress events only log.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==,fileName=" + fileName + ",appName=" + appName);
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

    /**
     * 广告类型
     */
    private static String getAdType(int type) {
        // Types 0 to 3 map to fixed labels that keep the number, e.g. 2 gives "纯Playable，type=2".
        // Any other value, such as 7, falls through to "未知类型+type=7".
        switch (type) {
            case 0:
                return "普通全屏视频，type=" + type;
            case 1:
                return "Playable全屏视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            case 3:
                return "直播流，type=" + type;

        }
        return "未知类型+type=" + type;
    }


    // 监听接口
     public interface  OnListener{
        void onClick(int position);
    }

    /**
     * Replaces the single static listener; the earlier one is dropped.
     */
    public static void setOnListener(AdFullScreenTool.OnListener listener) {
        mListener = listener;
    }

     /**
      * Writes 1 or 2 under callback_status in the store named by the package name, the same key
      * and store AdFullScreenTool writes.
      */
     private static void setSp(int position){
        // 1 完成 ;2 跳过
        SPUtils.Companion.putData( "callback_status" ,position,MyApp.Companion.getInstanceDelegate().getPackageName());
    }

    // 开始全屏
    public static void startFullScreen(Activity activity){
        // Resets the shared status to 0 first, so an earlier 1 or 2 is not taken for this play's
        // result.
        SPUtils.Companion.putData( "callback_status" ,0,MyApp.Companion.getInstanceDelegate().getPackageName());
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Cleared together with the loader and slot so this ad plays once. No load starts
            // here, so the next call takes the else branch.
            mttFullVideoAd = null;

            mTTAdNative=null;
            adSlot =null;

        } else {
            SPUtils.Companion.logE("请先加载广告","12345");
            // Nothing is shown on this call; the load started here readies an ad for the next
            // call.
            setFullScreen();
        }
    }



}
