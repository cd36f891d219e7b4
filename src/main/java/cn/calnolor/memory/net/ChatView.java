/*
 * Floats a small draggable panel over the activity window: the constructor inflates its layout,
 * adds this view to the WindowManager at the right edge and hides it, and show, hide and destory
 * then manage it. A drag starts once the finger moves far enough and carries the panel along with
 * the finger. On release, autoView snaps the panel to the left or right edge; every move writes
 * the shared wmParams and calls updateViewLayout.
 */
package cn.calnolor.memory.net;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.calnolor.memory.R;
import cn.calnolor.memory.tool.SPUtils;

public class ChatView extends RelativeLayout {

	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int TOP = 3;
	private static final int BUTTOM = 4;

	private int screenWidth;
	private int screenHeight;

	private float mTouchStartX;
	private float mTouchStartY;
	private boolean isScroll;

	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;

	private Activity mac;
	private float x;
	private float y;
	/**
	 * 90dp converted to pixels, equal to the panel width; it is used for the drag threshold and to
	 * place the panel flush against the right edge.
	 */
	private int dpi;


	public ChatView(final Activity context) {
		super(context);
		this.mac = context;
		LayoutInflater.from(context).inflate( R.layout.layout_online_view, this);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dpi = dp2px(90);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = 1;
		wmParams.gravity = Gravity.TOP|Gravity.LEFT;
		wmParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.width = dp2px(90);
		wmParams.height = dp2px(110);
		wmParams.y = ((screenHeight-dpi)>>1);
		wmParams.x=screenWidth-dpi;
		wm.addView(this, wmParams);
		hide();
	}

	public void show() {
		if(isShown())return;
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void destory() {
		hide();
		wm.removeViewImmediate(this);
	}

	private void autoView() {
		int[] location=new int[2];
		getLocationOnScreen(location);

		// Tests whether the panel's centre lies left of the screen centre. With a 1080px screen
		// and a 270px panel the cut-off is 540 - 135 = 405, so a left edge at 400 snaps left and
		// one at 410 snaps right.
		if(location[0]<screenWidth/2-getWidth()/2){
			updateViewPosition(LEFT);
		}else{
			updateViewPosition(RIGHT);
		}
	}

	private void updateViewPosition(int direction) {
		switch (direction) {
			case LEFT:
				wmParams.x = 0;
				break;
			case RIGHT:
				wmParams.x = screenWidth - dpi;
				break;
			case TOP:
				wmParams.y = 0;
				break;
			case BUTTOM:
				wmParams.y = screenHeight - dpi;
				break;
		}
		wm.updateViewLayout(this, wmParams);

	}

	public int dp2px(int dpValue) {
		float scale = mac.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		x = event.getRawX();
		y = event.getRawY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (isScroll) {
					updateViewPosition();
					isScroll = true;
				} else {
					// Dragging starts only after the finger moves more than a third of dpi from
					// where it went down, for example 90px when dpi is 270, so a small tap does
					// not shift the panel.
					if (Math.abs(mTouchStartX - event.getX()) > dpi / 3
							|| Math.abs(mTouchStartY - event.getY()) > dpi / 3) {
						updateViewPosition();
						isScroll = true;
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if(isScroll) {
					autoView();
				}
				isScroll = false;
				mTouchStartX = mTouchStartY = 0;
				break;
		}
		return super.onTouchEvent(event);
	}


	private void updateViewPosition() {
		// Keeps the grab point under the finger: the raw screen position minus the offset inside
		// the view recorded on ACTION_DOWN. The y value is further reduced by a twenty-fifth of
		// the screen height.
		wmParams.x=(int) (x-mTouchStartX);
		SPUtils.Companion.logE("x=="+x+"---mTouchStartX===="+mTouchStartX+"---wmParams.x===="+wmParams.x,"123");
		wmParams.y=(int) (y-mTouchStartY-screenHeight/25);
		wm.updateViewLayout(this, wmParams);
	}

	private int dpi(int dpi) {
		if(dpi<=120) {
			return 36;
		}
		if(dpi<=160) {
		  return 48;
		}
		if(dpi<=240) {
		  return 72;
		}
		if(dpi<=320) {
		  return 96;
		}
		return 108;
	}
}
