/*
 * Keeps one rewarded video ad ready and plays it on demand, reporting outcomes through a single
 * static listener and a stored status code. setReward asks the SDK for an ad using the application
 * instance. When an ad loads, it is kept in a static field with listeners that report complete,
 * skip, error and close as codes 1, 2, 4 and 5. startReward resets the stored status to 0; if an
 * ad is held it shows it and then loads the next, otherwise it reports 4 and starts a load. All
 * state is static, so every caller shares the same ad and listener.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;

import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardTool {

    /**
     * Set true by either cache callback and set back to false when a new ad finishes loading.
     */
    private static boolean mIsLoaded=false;
    /**
     * Holds the loaded ad until startReward shows it; null means none is ready.
     */
    private static TTRewardVideoAd mttRewardVideoAd = null;
    private static RewardAdvancedInfo mRewardAdvancedInfo;

    /**
     * Holds one listener at a time: setOnListener replaces the previous one, and null silences all
     * callbacks.
     */
    public static OnListener mListener;
    public static void setOnListener(OnListener listener) {
        mListener = listener;
    }
    /**
     * Uses the application instance, not an activity, for both the permission request and the
     * loader; an activity is involved only when startReward shows the ad.
     */
    public static void setReward() {
        TTAdManager manager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(MyApp.Companion.getInstanceDelegate());
        TTAdNative mTTAdNative = manager.createAdNative(MyApp.Companion.getInstanceDelegate());

        //创建广告请求参数AdSlot
        String codeid = SPUtils.Companion.getData("reward_codeid", "", "key_csj");//穿山甲广告id
        // Only a load type and a code id are set; no size or ad count is requested.
        AdSlot adSlot = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD) //用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载
                .setCodeId(codeid)
                .build();

        //请求广告，调用激励视频广告异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // An error is only logged and the held ad stays as it was, so after a failed
                // reload the next startReward takes the no-ad branch and reports 4.
                SPUtils.Companion.logE(message, "12345");
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                mIsLoaded = true;
                SPUtils.Companion.logE("Callback --> onRewardVideoCached", "12345");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                mIsLoaded = true;
                SPUtils.Companion.logE("Callback --> onRewardVideoCached", "12345");
            }

            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                SPUtils.Companion.logE("Callback --> onRewardVideoAdLoad","12345");
                // A newly loaded ad starts as not cached; a cache callback arriving after this
                // sets the flag true again.
                mIsLoaded = false;
                // Replaces any ad still held, so only the most recent load can be shown.
                mttRewardVideoAd = ad;
                mRewardAdvancedInfo = new RewardAdvancedInfo();
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("Callback --> rewardVideoAd show", "12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("rewardVideoAd bar click", "12345");
                    }

                    @Override
                    public void onAdClose() {
                        // Close reports 5 without calling setSp, so the stored status keeps the
                        // last code: watching to the end and then closing leaves 1 stored, while
                        // the listener receives 1 and then 5.
                        if (mListener != null) {
                            mListener.onClick(5);
                        }
                        SPUtils.Companion.logE("rewardVideoAd close", "12345");
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("rewardVideoAd complete", "12345");
                        // The status is saved before the listener runs, so a listener that reads
                        // callback_status already sees the new code.
                        setSp(1);
                        if (mListener != null) {
                            mListener.onClick(1);
                        }
                    }

                    @Override
                    public void onVideoError() {
                        SPUtils.Companion.logE("rewardVideoAd error", "12345");
                        setSp(4);
                        if (mListener != null) {
                            mListener.onClick(4);
                        }
                    }

                    // Verification results are ignored; code 1 comes from onVideoComplete, not
                    // from this callback.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }


                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("rewardVideoAd has 跳过", "12345");
                        setSp(2);
                        if (mListener != null) {
                            mListener.onClick(2);
                        }
                    }
                });



                // Play-again events are only logged and never touch the stored status or the
                // listener.
                mttRewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("rewardVideoAd  显示", "12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("rewardVideoAd  click", "12345");
                    }

                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("rewardVideoAd  close", "12345");
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("rewardVideoAd  complete", "12345");
                    }

                    @Override
                    public void onVideoError() {
                        SPUtils.Companion.logE("rewardVideoAd  error", "12345");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        SPUtils.Companion.logE("rewardVideoAd  error", "12345");
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("rewardVideoAd  onSkippedVideo", "12345");
                    }

                });
            }
        });
    }

    /**
     * Writes under callback_status in a store named after the package name, the same entry
     * startReward resets to 0.
     */
    private static void setSp(int type) {
        SPUtils.Companion.putData("callback_status", type, MyApp.Companion.getInstanceDelegate().getPackageName());
    }

    /**
     * Codes sent: 1 complete, 2 skipped, 4 video error or no ad ready, 5 closed.
     */
    public interface OnListener {
         void onClick(int type);
    }

    public static void startReward(Activity activity) {
        // Reset first so a status left over from an earlier ad is not read as this attempt's
        // outcome.
        SPUtils.Companion.putData("callback_status", 0, MyApp.Companion.getInstanceDelegate().getPackageName());
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Cleared right after showing so the same ad object is never shown twice; a tap before
            // the reload delivers an ad falls into the else branch.
            mttRewardVideoAd = null;
            setReward();//再次加载，保持下次用户点击后，可快速播放
        } else {
            SPUtils.Companion.logE("请先加载广告", "12345");
            // The load is asynchronous, so the code 4 reported just below arrives while no ad is
            // held yet, and an immediate retry still finds none.
            setReward();
            if (mListener != null) {
                mListener.onClick(4);
            }
        }

    }


}
