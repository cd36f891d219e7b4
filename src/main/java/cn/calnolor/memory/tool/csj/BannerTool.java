/*
 * Requests a single banner express ad from the ad SDK and shows it in a caller's FrameLayout,
 * using the code id stored under "banner_codeid" in the "key_csj" store. setBanner turns a zero
 * width into the screen width in dp and hands off to loadBanner, which BannerTool2 also calls with
 * its own width. Load and render results arrive later through callbacks. A load error empties the
 * frame, and a view is added only after the ad renders.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.calnolor.memory.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * Loads one banner express ad into a FrameLayout, which gets the ad view once it renders.
 */
public class BannerTool {

    //设置banner广告，宽高单位dp；宽为0时取屏幕宽度，高为0时自适应
    public static void setBanner(FrameLayout frameLayout, Activity activity, int width, int height) {
        // Example: on a 1080 px screen at density 3, a width of 0 becomes 360 dp. The height is
        // passed through unchanged.
        float dp_width = width == 0 ? UIUtils.getScreenWidthDp(activity) : width;
        loadBanner(frameLayout, activity, dp_width, height);
    }

    static void loadBanner(final FrameLayout frameLayout, Activity activity, float dp_width, float dp_height) {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        // When no id is stored, the default "" is sent as the code id.
        String codeid = SPUtils.Companion.getData("banner_codeid", "", "key_csj");//穿山甲广告id
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid) //广告位id
                .setAdCount(1)
                .setExpressViewAcceptedSize(dp_width, dp_height) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("banner load error : " + code + ", " + message, "12345");
                frameLayout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // On an empty result nothing is added or removed, so the frame keeps its current
                // content.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // The slot asks for one ad, so only the first is used.
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        SPUtils.Companion.logE("banner被点击", "12345");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        SPUtils.Companion.logE("banner展示", "12345");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        SPUtils.Companion.logE("banner render fail:" + msg, "12345");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        //在渲染成功的回调时展示广告
                        frameLayout.removeAllViews();
                        // Clearing first keeps a single ad view in the frame when loadBanner runs
                        // again on the same frame.
                        frameLayout.addView(view);
                    }
                });
                // render() is called after the listener is set, so onRenderSuccess, the only place
                // the view is added, reaches it.
                ad.render();
            }
        });
    }
}
