/*
 * Loads and plays a second full-screen video placement, read from the half_screen_codeid setting,
 * through the ad SDK, keeping one preloaded ad in static state. setHalfScreen asks for SDK
 * permissions if needed and starts a load. Its callback stores the ad with interaction and
 * download handlers. startHalfScreen resets the status, plays the stored ad if there is one, and
 * in both branches starts the next load. Outcomes go to the callback_status preference shared with
 * the full-screen tools: 0 on start, 1 on complete, 2 on skip, 4 on load failure. The OnListener
 * also hears 5 on close, which is never stored.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;
import android.util.Log;

import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class AdHalfScreenTool {

    /**
     * Holds the loaded ad until startHalfScreen plays and clears it; each load callback overwrites
     * it.
     */
    private static TTFullScreenVideoAd mttFullVideoAd;
    private static boolean mIsLoaded;
    private static boolean mHasShowDownloadActive;

    /**
     * Single static listener for every load; it receives 1, 2, 4 or 5.
     */
    public static OnListener mListener;



   // 加载全屏广告
    public static TTFullScreenVideoAd setHalfScreen() {
        // Each call asks for the SDK's permissions if needed and builds a new local loader, rather
        // than static ones as the full-screen tools keep. No express view size is set on the slot.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
//step3:创建TTAdNative对象，用于调用广告请求接口
        TTAdManagerHolder.get().requestPermissionIfNecessary(MyApp.Companion.getInstanceDelegate());
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MyApp.Companion.getInstanceDelegate());
        String codeID = SPUtils.Companion.getData("half_screen_codeid", "" ,"key_csj");
        mTTAdNative.loadFullScreenVideoAd(new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(codeID)
                .build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The only load error reported outward: 4 is stored, then the listener hears 4,
                // while mttFullVideoAd keeps its earlier value.
                setSp(4);
                if (mListener != null)
                    mListener.onClick(4);

            }
            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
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
                        SPUtils.Companion.logE("FullVideoAd 关闭","12345");
                        // Close is passed on as 5 but not stored, so callback_status keeps what
                        // complete or skip wrote, or 0 if neither ran.
                        if (mListener!=null)
                            mListener.onClick(5);
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("FullVideoAd 完成","12345");
                        // Stored before notifying, so the listener can already read 1.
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


                // Download events only log under the tag DML and toggle mHasShowDownloadActive.
                // They touch neither the status nor the listener.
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

                        // Only the first active event of a download sets the flag; onIdle clears
                        // it again.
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
                // Marks the ad as cached; nothing is logged or reported here.
                mIsLoaded = true;
            }

        });

        return mttFullVideoAd;
    }

    /**
     * 广告类型
     */
    private static String getAdType(int type) {
        // Types 0 to 3 map to labels that keep the number; any other value, for example 9, gives
        // "未知类型+type=9". Used only in the load log.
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
     * A later call replaces the earlier listener.
     */
    public static void setOnListener(OnListener listener) {
        mListener = listener;
    }

     /**
      * Stores the outcome under callback_status in the store named by the package name. The
      * full-screen tools write the same key, so the last tool to write wins.
      */
     private static void setSp(int position){
        // 1 完成 ;2 跳过 ; 4 加载失败
        SPUtils.Companion.putData( "callback_status" ,position,MyApp.Companion.getInstanceDelegate().getPackageName());
    }

    // 开始全屏
    public static void startHalfScreen(Activity activity){
        // Reset to 0 first, so an earlier 1, 2 or 4 is not mistaken for this play's result.
        SPUtils.Companion.putData( "callback_status" ,0,MyApp.Companion.getInstanceDelegate().getPackageName());
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Cleared before reloading so this ad is not shown again; the new load refills the
            // field for the next call.
            mttFullVideoAd = null;
            setHalfScreen();
        } else {
            SPUtils.Companion.logE("请先加载广告","12345");
            // No ad is shown on this call. If this load fails, onError stores 4 and tells the
            // listener.
            setHalfScreen();
        }
    }



}
