/*
 * Requests one template feed ad from the ad SDK and shows it inside a FeedFrameLayout. A public
 * setFeedRecycler call creates a loader bound to the activity and asks for permissions. It then
 * calls loadListAd, which turns the requested width into dp using the saved screen width and sends
 * the request. When an ad arrives, the wrapper is made visible, bindAdListener attaches show,
 * dislike and download listeners, and render() is called; the rendered view then replaces whatever
 * the frame held. A load error empties the frame and hides the wrapper. The one-time download flag
 * and the render start time are static, so every load made through this class shares them.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.calnolor.memory.self_view.FeedFrameLayout;
import cn.calnolor.memory.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class FeedTool2 {

    /**
     * Static, so once any download ad loaded through this class reports progress, later ads log
     * nothing from onDownloadActive; nothing in this class sets it back to false.
     */
    private static boolean mHasShowDownloadActive = false;//下载中的提示只输出一次

    /**
     * Must run before render(), because the render callbacks set here are what put the ad view on
     * screen.
     */
    private static void bindAdListener(TTNativeExpressAd ad, final FrameLayout frameLayout, Activity activity) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                SPUtils.Companion.logE("广告被点击", "12345");
            }

            @Override
            public void onAdShow(View view, int type) {
                SPUtils.Companion.logE("广告展示", "12345");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Logs the milliseconds since the most recent render() call in this class, read
                // from the shared startTime.
                SPUtils.Companion.logE("render fail:" + (System.currentTimeMillis() - startTime), "12345");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                SPUtils.Companion.logE("渲染成功", "12345");
                //在渲染成功的回调时展示广告，提升体验
                frameLayout.removeAllViews();//清除原有视图
                // Together with the clear just above, the frame ends up holding only the newest
                // rendered view, even when a later load renders into the same container.
                frameLayout.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false, frameLayout, activity);
        // Any interaction type other than 4 gets no download listener, so none of the download
        // callbacks below fire for those ads.
        if (ad.getInteractionType() != 4) {//仅下载类广告设置下载监听
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                SPUtils.Companion.logE("点击开始下载", "12345");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    SPUtils.Companion.logE("下载中，点击暂停", "12345");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                SPUtils.Companion.logE("下载暂停，点击继续", "12345");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                SPUtils.Companion.logE("下载失败，点击重新下载", "12345");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * Decides what happens when the user dismisses the ad; in both branches, choosing a reason
     * empties frameLayout but leaves the wrapper's visibility unchanged.
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean customizeDislike, final FrameLayout frameLayout, Activity activity) {
        if (customizeDislike) {
            //自定义dislike弹窗
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            // Without at least one filter word there is nothing to offer, so neither the dialog
            // nor the callback below is attached.
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //处理dislike弹窗选择
                    SPUtils.Companion.logE("点击 " + filterWord.getName(), "12345");
                    frameLayout.removeAllViews();
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                    SPUtils.Companion.logE("点击了为什么看到此广告", "12345");
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            // Returns here so the custom dialog is not followed by the callback set below.
            return;
        }
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                SPUtils.Companion.logE("点击 " + value, "12345");
                //用户选择不喜欢原因后，移除广告展示
                frameLayout.removeAllViews();
                // The view is already removed whatever enforce says; enforce only adds a log line.
                if (enforce) {
                    SPUtils.Companion.logE("模版信息流 sdk强制移除View", "12345");
                }
            }

            @Override
            public void onCancel() {
                SPUtils.Companion.logE("点击取消", "12345");
            }

            @Override
            public void onShow() {

            }
        });
    }

    /**
     * Turns the requested size into the dp values the AdSlot takes. A width of 0 means screen
     * width minus 30 dp; any other value below 100 is a margin subtracted from the screen width;
     * 100 or more is used as is. With a saved screen_width of 1080 px at density 3 (360 dp), 0
     * gives 330, 20 gives 340 and 300 gives 300.
     */
    private static void loadListAd(final FeedFrameLayout layout, TTAdNative mTTAdNative, Activity activity, int init_width, int init_height) {
        String codeid = SPUtils.Companion.getData("feed_codeid", "", "key_csj");//穿山甲广告id
        int px_width;
        if (init_width == 0) {
            // screen_width defaults to 0 when never saved, which gives 0 dp and a requested width
            // of −30.
            int dp_width = px2dip(SPUtils.Companion.getData("screen_width", 0, "key"), activity);
            px_width = dp_width - 30;
        } else if (init_width < 100) {//为预留值的时候
            px_width = init_width;
            int dp_width = px2dip(SPUtils.Companion.getData("screen_width", 0, "key"), activity);
            px_width = dp_width - px_width;
        } else {
            px_width = init_width;
        }
        int px_height = 0;
        // Both branches store init_height unchanged, so a height of 0 is sent as 0.
        if (init_height == 0) {
            px_height = 0;
        } else {
            px_height = init_height;
        }
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid) //广告位id
                .setAdCount(1) //请求广告数量为1条
                .setExpressViewAcceptedSize(px_width, px_height) //期望模板广告view的size,单位dp
                .build();
        //请求广告，调用信息流广告异步请求接口
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("load error : " + code + ", " + message, "12345");
                // Clears any ad left from an earlier load in this layout before hiding the
                // wrapper.
                layout.getFrameLayout().removeAllViews();
                layout.setLinearLayoutVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result changes nothing: the layout is neither shown nor hidden.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching setAdCount(1). It is held by its listeners and
                // views alone, so it goes with the screen that shows it.
                TTNativeExpressAd mTTAd = ads.get(0);
                // The wrapper is shown before rendering, so it stays visible but empty until
                // onRenderSuccess adds the view, and stays empty if rendering fails.
                layout.setLinearLayoutVisibility(View.VISIBLE);
                bindAdListener(mTTAd, layout.getFrameLayout(), activity);
                // Stamped just before render() so that onRenderFail measures render time only; a
                // later load through this class overwrites it.
                startTime = System.currentTimeMillis();
                mTTAd.render();//调用render开始渲染广告

            }
        });
    }

    /**
     * One value shared by every load in this class; only onRenderFail reads it.
     */
    private static long startTime = 0;

    /**
     * Divides pixels by display density and adds 0.5 before truncating, which rounds non-negative
     * results to the nearest dp: 1080 px at density 2.75 is 392.7, plus 0.5 gives 393.
     */
    private static int px2dip(int i, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (i / density + 0.5f);
    }

    //设置信息流广告，宽度为屏幕宽度减去边距
    public static void setFeedRecycler(final FeedFrameLayout layout, final Activity activity) {
        // Each call builds a new TTAdNative bound to this activity, and asks for permissions
        // before the load starts.
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        // Zero width and height select the screen-width-minus-30 dp size and send a height of 0.
        loadListAd(layout, mTTAdNative, activity, 0, 0);
    }

    //设置信息流广告，可指定宽高
    public static void setFeedRecycler(final FeedFrameLayout layout, final Activity activity, int expectedAdViewWidth, int expectedAdViewHeight) {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        // Both sizes go through loadListAd's rules, so a width below 100 is read as a margin, not
        // as a width.
        loadListAd(layout, mTTAdNative, activity, expectedAdViewWidth, expectedAdViewHeight);
    }


}
