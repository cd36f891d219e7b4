// Stand-in for the real ad SDK (com.bytedance.sdk.openadsdk), which is not served here; only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** An express ad: render() reports success with a placeholder view, on the main looper. */
public class TTNativeExpressAd {
    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private View expressView;
    private ExpressAdInteractionListener listener;
    private final DislikeInfo dislikeInfo = new DislikeInfo();

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** 2: opens a page in a browser (4 would be a download ad). */
    public int getInteractionType() {
        return 2;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    }

    /**
     * The callback is dropped, so onShow, onSelected and onCancel never come here.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    /**
     * Render never fails and onAdShow follows at once; the size reported is the one asked for,
     * while the SDK reports the size it rendered.
     */
    public void render() {
        StandIn.post(() -> {
            if (expressView == null) {
                expressView = StandIn.placeholder(context, widthDp, heightDp);
            }
            if (listener != null) {
                listener.onRenderSuccess(expressView, widthDp, heightDp);
                listener.onAdShow(expressView, getInteractionType());
            }
        });
    }
}
