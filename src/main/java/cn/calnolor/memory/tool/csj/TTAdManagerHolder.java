/*
 * Starts the ad SDK at most once per process, using an app id read from preferences, and hands out
 * its TTAdManager. sInit is set as soon as TTAdSdk.init has been called, before either callback
 * runs. Because of this, a later init call is skipped even if that first attempt reports fail.
 */
package cn.calnolor.memory.tool.csj;

import android.content.Context;
import android.util.Log;

import cn.calnolor.memory.tool.SPUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {
    private static final String TAG = "12345";


    private static boolean sInit;
    private static TTAdConfig buildConfig(Context context) {
        // The app id comes from the same key_csj store that SplashTool reads the splash code id
        // from.
        String data = SPUtils.Companion.getData("csj_appid", "", "key_csj");

        return new TTAdConfig.Builder()
                .appId(data)
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false) //是否打开调试日志
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程
                .needClearTaskReset()
                .build();
    }

    private static void doInit(Context context){

        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    Log.i(TAG, "success: "+ TTAdSdk.isInitSuccess());
                }
                @Override
                public void fail(int code, String msg) {
                    Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
                }
            });
            sInit = true;
        }
    }

    //对外提供广告SDK获取实例的静态方法，应用中调用该方法获取TTAdManager实例
    public static TTAdManager get() {

        // This only reads the manager from TTAdSdk and never calls doInit itself.
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        doInit(context);
    }


}
