/*
 * Sizes the banner from the screen width in dp minus margin, e.g. 360 − 30 = 330 dp, and reuses
 * BannerTool's loading.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Same banner as BannerTool, but the width given is the margin: the ad is the screen width minus
 * it, in dp.
 */
public class BannerTool2 {

    //设置banner广告，宽度为屏幕宽度减去边距，高为0时自适应
    public static void setBanner(FrameLayout frameLayout, Activity activity, int margin, int height) {
        BannerTool.loadBanner(frameLayout, activity, UIUtils.getScreenWidthDp(activity) - margin, height);
    }
}
