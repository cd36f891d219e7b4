/*
 * Reads screen sizes from the context's display metrics. getScreenWidthDp divides the pixel width
 * by the density, so 1080 px at density 3 gives the 360 dp that BannerTool and BannerTool2 work
 * from.
 */
package cn.calnolor.memory.tool.csj;

import android.content.Context;

/**
 * Screen size helpers for the splash ad request.
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
