/*
 * Turns a horizontal scroll view into a swipe-to-reveal row: the finger scrolls the content
 * sideways, and on release the row snaps either fully closed at scroll 0 or fully open at
 * rightLayoutWidth. The open or closed state lives in isClosed and decides which threshold applies
 * on the next release. init sets range to 30dp and rightLayoutWidth to 200dp, and their setters
 * can replace both.
 */
package cn.calnolor.memory.self_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

public class MyRecyclerViewItem extends HorizontalScrollView {

    public boolean isClosed = true;  //菜单是否关闭了，初始化的时候是关闭的
    public int range; //关闭菜单的范围，超过这个范围就打开菜单
    public int rightLayoutWidth;     //右侧菜单的最大宽度
    public MyRecyclerViewItem(Context context) {
        super(context);
        init(context,null);
    }

    public MyRecyclerViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public MyRecyclerViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        int screenWidth = getDisplayMetrics2(getContext()).widthPixels;
        rightLayoutWidth = dip2px(getContext(), 200);// 菜单宽度
        range = dip2px(getContext(), 30);
    }

    public void setLeftLayoutWidth(int leftLayoutWidth) {

    }
    public void setRightLayoutWidth(int rightLayoutWidth){
        this.rightLayoutWidth = rightLayoutWidth;
    }

    public void setRange(int range) {
        this.range = range;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Consuming ACTION_DOWN keeps the following MOVE and UP events coming to this view; MOVE
        // falls through to the scroll view's own handling, which does the sideways scroll.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i(this.getClass().getSimpleName(), "down");
            return true;//按下时消费事件
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            Log.i(this.getClass().getSimpleName(), "up");
            // Snap rule with range 60px and width 400px: a closed row opens if dragged past 60,
            // and an open row closes if dragged back below 340. CANCEL is handled like UP so that
            // an interrupted gesture still settles.
            if (isClosed) {
                // 如果关闭时
                if (getScrollX() > range) {
                    isClosed = false;
                    this.smoothScrollTo(rightLayoutWidth, 0);
                } else {
                    this.smoothScrollTo(0, 0);
                }
            } else {
                if (getScrollX() < rightLayoutWidth - range) {
                    // isClosed changes only here and in the opening branch, so scrolling the view
                    // by other means leaves it out of step with the actual position.
                    isClosed = true;
                    this.smoothScrollTo(0, 0);
                } else {
                    this.smoothScrollTo(rightLayoutWidth, 0);
                }
            }
            return true;
        }
        Log.i(this.getClass().getSimpleName(), "end");
        return super.onTouchEvent(ev);
    }

    /**
     * 获取DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * 将dp值转换为px值
     *
     */
    public static int dip2px(Context context, float dpValue) {
        // Truncates rather than rounds: 30dp at density 2.625 gives 78.75 and returns 78.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

}
