/*
 * Shows a full-screen splash ad from the bytedance openadsdk, then leaves the launch screen for
 * MainActivity or UserInfoActivity. loadSplashAd requests the ad. On load it puts the ad view in
 * the given container, lays its own skip button over it and starts two countdown timers; an error
 * or timeout moves on at once. Every exit path funnels into the static goToMainActivity, where
 * finishing the activity makes later callers return at its guard. The click-eye listener class
 * passes animation state to SplashClickEyeManager.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnolor.memory.R;
import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.manager.UserTool;
import cn.calnolor.memory.model.UserModel;
import cn.calnolor.memory.tool.SPUtils;
import cn.calnolor.memory.view.MainActivity;
import cn.calnolor.memory.view.UserInfoActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * 穿山甲开屏广告的加载、倒计时与页面跳转工具。
 */
public class SplashTool {
    /**
     * Serves both as the SDK load timeout passed to loadSplashAd and as the length of the labeled
     * skip countdown.
     */
    private static final int AD_TIME_OUT = 5000;
    /**
     * Nothing in this class assigns it, so it keeps its default false and every listener built
     * from it has click-eye turned off.
     */
    private static boolean mIsSplashClickEye;
    public static boolean isGo;
    private static void goToMainActivity(Activity activity) {
        // While the app reports ads enabled (the next screen is up), and once the splash has
        // finished, this returns without navigating: the load callbacks, both timers and the skip
        // button all lead here, and only the first of them may open the next screen.
        if (MyApp.Companion.getInstanceDelegate().getAdEnabled() || activity.isFinishing()){
            return;
        }
        // The stored user is looked up by the saved phone number. A user with a nonzero start time
        // goes to MainActivity; anyone else, including when no user is found, goes to
        // UserInfoActivity.
        String phone = SPUtils.Companion.getData("phone", "", MyApp.Companion.getInstanceDelegate().getPackageName());
        UserModel useerBean = UserTool.INSTANCE.getUseerBean(phone);
        if (useerBean!=null&&useerBean.getStartTime()!=0){
            activity.startActivity(new Intent(activity, MainActivity.class));
        }else {
            activity.startActivity(new Intent(activity, UserInfoActivity.class));
        }
        // Finishing here is what makes every later call return at the isFinishing check above.
        activity.finish();
    }
    /**
     * Receives the SDK's interaction events for the ad on screen; clicks and shows are only
     * logged.
     */
    public static class SplashAdInteractionListener implements TTSplashAd.AdInteractionListener {
        private Activity activity;
        public WeakReference<Activity> mContextRef;
        private ViewGroup mSplashContainer;
        private boolean mIsSplashClickEye;
        public SplashAdInteractionListener(Activity activity,boolean splashClickEye,ViewGroup splashContainer){
            this.activity=activity;
            this.mContextRef = new WeakReference<>(activity);
            this.mIsSplashClickEye=splashClickEye;
            this.mSplashContainer=splashContainer;
        }

        @Override
        public void onAdClicked(View view, int type) {
            SPUtils.Companion.logE("开屏广告点击", "12345");
        }

        @Override
        public void onAdShow(View view, int type) {
            SPUtils.Companion.logE("开屏广告展示", "12345");
        }

        @Override
        public void onAdSkip() {
            SPUtils.Companion.logE("开屏广告跳过", "12345");
            // This resolves to the empty goToMainActivity declared below, which hides the outer
            // static one, so the SDK skip event only logs.
            goToMainActivity(activity);
        }

        @Override
        public void onAdTimeOver() {
            SPUtils.Companion.logE("开屏广告倒计时结束", "12345");
            // Same as onAdSkip: the empty method below is called, so the SDK's own time-over does
            // not leave the screen.
            goToMainActivity(activity);
        }

        private void showToast(Context context, String msg) {
            if (context == null || TextUtils.isEmpty(msg)) {
            }
        }

        // 空实现：跳转由自定义倒计时负责，SDK回调不在此跳转
        private void goToMainActivity(Activity activity) {
        }

    }
    /**
     * Holds the activity through a SoftReference, so if it has been reclaimed, finishActivity and
     * the animation start return early instead of touching it.
     */
    public static class SplashClickEyeListener implements ISplashClickEyeListener {
        private SoftReference<Activity> mActivity;
        // 接入方在这里保存TTSplashAd和开屏View
        private TTSplashAd mSplashAd;
        private View mSplashContainer;
        private boolean mIsFromSplashClickEye = false; //是否来着开屏点睛
        public SplashClickEyeListener(Activity activity,TTSplashAd splashAd, View splashContainer, boolean isFromSplashClickEye) {
            mActivity = new SoftReference<>(activity);
            mSplashAd =splashAd;
            mSplashContainer = splashContainer;
            mIsFromSplashClickEye = isFromSplashClickEye;
        }
        private void finishActivity() {
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().finish();
        }

        private void startSplashAnimationStart() {
            if (mActivity.get() == null || mSplashAd == null || mSplashContainer == null) {
                return;
            }

            SplashClickEyeManager splashClickEyeManager = SplashClickEyeManager.getInstance();
            ViewGroup contentView = mActivity.get().findViewById(android.R.id.content);
            splashClickEyeManager.startSplashClickEyeAnimation(mSplashContainer, contentView, contentView, new SplashClickEyeManager.AnimationCallBack() {

                @Override
                public void animationStart(int animationTime) {
                }

                @Override
                public void animationEnd() {
                    //开屏点睛动画执行完毕后，调用TTSplashAd的splashClickEyeAnimationFinish方法
                    if (mSplashAd != null) {
                        mSplashAd.splashClickEyeAnimationFinish();
                    }
                }
            });
        }

        /**
         * 接入方返回点睛开关状态：true为打开， false为关闭
         *
         * @param isSupport 穿山甲平台后台该代码位的点睛开关状态
         * @return 返回true: 打开点睛开关， 返回false:关闭点睛开关
         */
        @Override
        public boolean isSupportSplashClickEye(boolean isSupport) {
            SplashClickEyeManager.getInstance().setSupportSplashClickEye(isSupport);
            // The platform's switch is recorded in the manager, but returning false turns
            // click-eye off for this ad whatever that switch says.
            return false;
        }

        /**
         * 点睛动画开始时回调
         */
        @Override
        public void onSplashClickEyeAnimationStart() {
            if (mIsFromSplashClickEye) {
                startSplashAnimationStart();
            }
        }

        /**
         * 开屏点睛动画结束后，会回调到这里
         */
        @Override
        public void onSplashClickEyeAnimationFinish() {
            SplashClickEyeManager splashClickEyeManager = SplashClickEyeManager.getInstance();
            boolean isSupportSplashClickEye = splashClickEyeManager.isSupportSplashClickEye();
            // The activity is finished only when this listener came from click-eye and the manager
            // reports support; the static data is cleared in every case.
            if (mIsFromSplashClickEye && isSupportSplashClickEye) {
                finishActivity();
            }
            splashClickEyeManager.clearSplashStaticData();
        }

    }
    public static void loadSplashAd(Activity activity, LinearLayout chooseLayout, FrameLayout splashContainer, FrameLayout skipContainer, View skipTv) {

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstanceDelegate());
        Context context=MyApp.Companion.getInstanceDelegate();
        // The support flag is reset to false before each load, so a value from an earlier splash
        // does not carry into this one.
        SplashClickEyeManager.getInstance().setSupportSplashClickEye(false);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        final float dp = UIUtils.getScreenWidthDp(context);
        final int px = UIUtils.getScreenWidthInPx(context);
        int px1 = UIUtils.getScreenHeight(context);
        float f = UIUtils.px2dip(context, px1);
        // The ad is sized to 4/5 of the screen height. For example, if UIUtils reports a height
        // that converts to 800 dp, the express height is 640 dp. The image size uses the same
        // ratio in pixels, so 2400 px gives 1920.
        f=f*4/5;
        // The code id comes from the key_csj preference store, the same one TTAdManagerHolder
        // reads the app id from.
        String code = SPUtils.Companion.getData("splash_codeid", "", "key_csj");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(code)
                .setExpressViewAcceptedSize(dp,f)
                .setImageAcceptedSize(px,(int) (4*px1/5f))
                .build();
        // Built once per load and attached only after the ad view is placed; skipContainer is
        // passed in as its container.
        final TTSplashAd.AdInteractionListener listener= new SplashTool.SplashAdInteractionListener(activity,mIsSplashClickEye,skipContainer);

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String msg) {
                SPUtils.Companion.logE("================onError", "12345");
                goToMainActivity(activity);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                SPUtils.Companion.logE("================onSplashAdLoad", "12345");
                if (ad == null) {
                    return;
                }
                // An 8-second fallback that navigates even if neither the skip button nor the
                // 5-second button timer has done so.
                startTime(activity,8000);
                View view = ad.getSplashView();
                // The ad view is shown only when the SDK returned one, a container exists and the
                // activity is still alive; otherwise the flow moves on at once.
                if (view != null && splashContainer != null && !activity.isFinishing()) {
                    chooseLayout.setVisibility(View.VISIBLE);
                    splashContainer.setVisibility(View.VISIBLE);
                    // The caller's skip views are hidden because useCustomCountdownButton adds a
                    // separate skip button over the ad.
                    if (skipContainer!=null){
                        skipContainer.setVisibility(View.GONE);
                        skipTv.setVisibility(View.GONE);
                    }
                    // Clearing first leaves exactly one ad view in the container. Adding it before
                    // the button keeps the button drawn on top in the FrameLayout.
                    splashContainer.removeAllViews();
                    splashContainer.addView(view);
                } else {
                    goToMainActivity(activity);
                }
                if (ad!=null){
                    useCustomCountdownButton(activity,ad,splashContainer);
                }
                // The listener is attached last, and its skip and time-over callbacks only log.
                ad.setSplashInteractionListener(listener);

            }

            @Override
            public void onTimeout() {
                SPUtils.Companion.logE("================onTimeout", "12345");
                goToMainActivity(activity);
            }
        }, AD_TIME_OUT);
    }
    public static int sp2px(int sp,Activity activity) {
        //1. 拿到字体缩放密度
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        //2. 执行转换
        float f = sp * density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 45 sp at a scaled
        // density of 2.75 is 123.75, which becomes 124 px.
        return (int) (f + .5f);
    }
    private static void useCustomCountdownButton(Activity activity, TTSplashAd ad, FrameLayout splashContainer) {
        //設置不使用SDK自帶的倒計時
        ad.setNotAllowSdkCountdown();

        TextView textView=new TextView(activity);
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        // The button sits top-right. Margins and padding go through sp2px, so they scale with the
        // user's font size setting as well as with screen density.
        layoutParams.gravity= Gravity.END|Gravity.TOP;
        layoutParams.topMargin=sp2px(45,activity);
        layoutParams.rightMargin=sp2px(20,activity);
        textView.setPadding(sp2px(20,activity),sp2px(4,activity),
                sp2px(20,activity),sp2px(4,activity));
        textView.setTextColor(activity.getResources().getColor(R.color.white));
        textView.setTextSize(14);
        textView.setText("跳过");
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.white_corner_10);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap goes straight to the shared exit; the timers that fire afterwards find the
                // activity finishing and return.
                goToMainActivity(activity);
            }
        });


        // With no container the button is never shown, but the timer below still runs and still
        // navigates.
        if (splashContainer!=null){
            splashContainer.addView(textView);
        }
        startTime(activity,textView);

    }

    /**
     * Registers a click-eye listener and hands the ad and views to SplashClickEyeManager; a null
     * ad or view leaves both untouched.
     */
    private static void initSplashClickEyeData(TTSplashAd ad, View splashContainer,FrameLayout splashContainerF, Activity activity) {
        if (ad == null || splashContainer == null) {
            return;
        }

        ad.setSplashClickEyeListener(new SplashClickEyeListener(activity,ad,splashContainerF,mIsSplashClickEye));
        // 接入方在这里保存TTSplashAd和开屏View
        SplashClickEyeManager.getInstance().setSplashInfo(ad, splashContainer, activity.getWindow().getDecorView());
    }

    /**
     * This 5-second timer labels the button with the truncated whole seconds left, so 4700 ms
     * shows "跳过(4s)". When truncation gives 0, it navigates instead of relabeling; onFinish
     * navigates too, for a countdown whose last tick fell on a whole second.
     */
    public static void startTime(Activity activity, TextView tv){
        new CountDownTimer(AD_TIME_OUT,1000) {

            @Override  //固定格式，必须重写
            public void onTick(long millisUntilFinished) {
                //没间隔1秒调用一次
                float v = millisUntilFinished / 1000f;


                int aFloat = (int) v ;
                if (aFloat==0) {
                    goToMainActivity(activity);
                }else {
                    tv.setText("跳过("+aFloat+"s)");

                }

            }

            @Override  //固定格式，必须重写
            public void onFinish() {
                goToMainActivity(activity);
            }
        }.start();
    }
    /**
     * This does the same truncation and the same exit on finish as the labeled overload but
     * updates no view, serving only as a time-limited exit.
     */
    private static void startTime(Activity activity, int time){
        // Called with 8000 from onSplashAdLoad, this exits about 3 s after the 5-second button
        // timer would have. The guard in goToMainActivity makes whichever call comes second do
        // nothing.
        new CountDownTimer(time,1000) {

            @Override  //固定格式，必须重写
            public void onTick(long millisUntilFinished) {
                //没间隔1秒调用一次
                float v = millisUntilFinished / 1000f;


                int aFloat = (int) v ;
                if (aFloat==0) {
                    goToMainActivity(activity);
                }


            }

            @Override  //固定格式，必须重写
            public void onFinish() {
                goToMainActivity(activity);
            }
        }.start();
    }
}
