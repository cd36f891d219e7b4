/*
 * Shows a short text banner at the top of the window holding a given view, in a PopupWindow built
 * from popwindows_bottom_touch. A Handler closes the banner on its own six seconds later.
 */
package cn.calnolor.memory.tool;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calnolor.memory.R;

public class PopWindowUtils {

    /**
     * Must run on a thread with a Looper, normally the main thread, because the Handler below
     * binds to the calling thread. Any exception thrown while inflating or showing is printed and
     * swallowed, so the caller gets no failure signal.
     */
    public void showPopwindow(Activity activity, View view,String info) {
        try {
            //加载布局
            View contentView = LayoutInflater.from(activity).inflate(R.layout.popwindows_bottom_touch, null, false);
            TextView textView =contentView.findViewById(R.id.txt_content);
            textView.setText(info);
            //PopupWindow配置
            final PopupWindow popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            //setOutsideTouchable：false 防止点击外部空白区域使PopupWindow消失
            popupWindow.setOutsideTouchable(false);
            // Not touchable lets touches pass to the window below, and focusable false overrides
            // the true given to the constructor, so the screen stays usable under the banner.
            popupWindow.setTouchable(false);
            popupWindow.setFocusable(false);
            //设置动画
            popupWindow.setAnimationStyle(R.style.take_photo_anim);
            //透明背景
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            //加载显示
            popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);

            /**
             * 延迟6秒，自动关闭
             */
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            }, 6000);
        }catch (Exception e){
            e.printStackTrace();
        }

    }



}
