/*
 * Inflates feed_frame into this LinearLayout and exposes two inner views: frameLayout to hold
 * content, and linearLayout, whose background and visibility the two helper methods set. Tapping
 * tx_close hides the whole view.
 */
package cn.calnolor.memory.self_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnolor.memory.R;

public class FeedFrameLayout extends LinearLayout {

    public Context context;
    public FrameLayout frameLayout;


    public FrameLayout getFrameLayout(){
        return frameLayout;
    }
    public LinearLayout linearLayout;
    /**
     * Sets context before initView runs, because initView inflates through it; the one-argument
     * constructor reaches here with a null attribute set.
     */
    public FeedFrameLayout(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
        this.context = context;
        initView();
    }
    public FeedFrameLayout(Context context){
        this(context,null);
    }
    public final void initView() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.feed_frame,this);
        frameLayout = view.findViewById(R.id.feedBack);
        linearLayout = view.findViewById(R.id.ll_be_plase_wait);
        TextView textView = view.findViewById(R.id.tx_close);
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses GONE on this view rather than removing it, so it can be shown again with
                // setVisibility(VISIBLE).
                setVisibility(View.GONE);
            }
        });

    }

    public void setBackground(){
        linearLayout.setBackgroundResource(R.drawable.bg_be_plase_wait);
    }

    public void setLinearLayoutVisibility(int visibility){
        linearLayout.setVisibility(visibility);
    }
}
