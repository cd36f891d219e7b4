// Stand-in for the real ad SDK (com.bytedance.sdk.openadsdk), which is not served here; only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean sInitSuccess;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Reports success later on the main looper. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        // The config is ignored and init always succeeds, while the SDK can answer with fail
        // instead.
        sInitSuccess = true;
        if (callback != null) {
            StandIn.post(callback::success);
        }
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    /** Works whether init ran or not. */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
