/*
 * A VideoView that ignores the video's own dimensions when measuring and takes the size its parent
 * offers.
 */
package cn.calnolor.memory.tool.csj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getDefaultSize with a 0 fallback returns the spec size for EXACTLY and AT_MOST, and 0 for
     * UNSPECIFIED, so the view's aspect need not match the video's.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       int  width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
