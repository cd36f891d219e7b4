/*
 * Keeps the splash ad's small-window flag in a lazily created shared instance. When that mode
 * starts, it moves the splash view into a given container. The move happens at once, so the
 * callback hears start and end one after the other within the same call.
 */
package cn.calnolor.memory.tool.csj;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * The click-eye (small window) mode of the splash ad: its backend switch and the view move. Nothing
 * reads the splash ad or its views back, so they are not kept. One instance per process.
 */
public class SplashClickEyeManager {

    private static SplashClickEyeManager sInstance;

    /**
     * False until setSupportSplashClickEye is called.
     */
    private boolean mSupportSplashClickEye;

    public static SplashClickEyeManager getInstance() {
        if (sInstance == null) {
            sInstance = new SplashClickEyeManager();
        }
        return sInstance;
    }

    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }

    public void setSupportSplashClickEye(boolean isSupport) {
        mSupportSplashClickEye = isSupport;
    }

    public boolean isSupportSplashClickEye() {
        return mSupportSplashClickEye;
    }

    public void setSplashInfo(TTSplashAd splashAd, View splashView, View decorView) {
    }

    /**
     * Moves the splash view out of its parent into the target group, reporting start and end
     * through the callback. Returns the group the view went to, or null when a part is missing.
     */
    public ViewGroup startSplashClickEyeAnimation(View splash, ViewGroup decorView, ViewGroup splashViewContainer, AnimationCallBack callBack) {
        if (splash == null || splashViewContainer == null) {
            return null;
        }
        if (callBack != null) {
            // 0 because the view is moved directly, with no animation.
            callBack.animationStart(0);
        }
        // addView throws for a view that still has a parent, so the view is detached first.
        if (splash.getParent() instanceof ViewGroup) {
            ((ViewGroup) splash.getParent()).removeView(splash);
        }
        splashViewContainer.addView(splash);
        if (callBack != null) {
            callBack.animationEnd();
        }
        return splashViewContainer;
    }

    public void clearSplashStaticData() {
    }
}
