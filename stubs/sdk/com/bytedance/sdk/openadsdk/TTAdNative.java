// Stand-in for the real ad SDK (com.bytedance.sdk.openadsdk), which is not served here; only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Every load fills with one placeholder ad (or adCount of them), answered later on the main looper. */
public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /**
     * The slot is ignored, and no load ever fails or times out here, while the SDK loads by the
     * slot's code id and reports failures through onError.
     */
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        StandIn.post(() -> listener.onFullScreenVideoAdLoad(ad), () -> {
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        TTRewardVideoAd ad = new TTRewardVideoAd();
        StandIn.post(() -> listener.onRewardVideoAdLoad(ad), () -> {
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, adSlot.adCount); i++) {
            ads.add(new TTNativeExpressAd(context, adSlot.expressWidth, adSlot.expressHeight));
        }
        StandIn.post(() -> listener.onNativeExpressAdLoad(ads));
    }

    /**
     * Banner and feed express ads give the same placeholder here, while the SDK loads them as
     * different kinds of ad.
     */
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadNativeExpressAd(adSlot, listener);
    }

    /** The timeout is not needed: the placeholder always arrives. */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        TTSplashAd ad = new TTSplashAd(context);
        StandIn.post(() -> listener.onSplashAdLoad(ad));
    }
}
