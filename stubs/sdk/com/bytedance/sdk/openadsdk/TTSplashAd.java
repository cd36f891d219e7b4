// Stand-in for the real ad SDK (com.bytedance.sdk.openadsdk), which is not served here; only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A splash ad whose view is a full-size placeholder; the app runs its own countdown. */
public class TTSplashAd {
    private final View splashView;

    TTSplashAd(Context context) {
        splashView = StandIn.placeholder(context, 0, 0);
        splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return splashView;
    }

    public void setNotAllowSdkCountdown() {
    }

    /** Reports the show on the main looper once the listener is set. */
    public void setSplashInteractionListener(AdInteractionListener listener) {
        // Only onAdShow is posted, with type 2; clicks, skip and time-over never come here, while
        // the SDK reports them from its own view.
        if (listener != null) {
            StandIn.post(() -> listener.onAdShow(splashView, 2));
        }
    }

    public void setSplashClickEyeListener(ISplashClickEyeListener listener) {
    }

    public void splashClickEyeAnimationFinish() {
    }
}
