// Stand-in for the real ad SDK (com.bytedance.sdk.openadsdk), which is not served here; only the members the app calls.
package com.bytedance.sdk.openadsdk;

/** The stand-in splash ad has no click-eye mode, so it never calls it. */
public interface ISplashClickEyeListener {
    boolean isSupportSplashClickEye(boolean isSupport);

    void onSplashClickEyeAnimationStart();

    void onSplashClickEyeAnimationFinish();
}
