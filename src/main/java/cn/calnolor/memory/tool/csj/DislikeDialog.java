/*
 * Builds the dialog content in code instead of a layout. onCreate stacks one padded TextView per
 * filter word in a vertical LinearLayout, and adds a row for the personalization prompt when there
 * is one. Each row's listener reads the callback fields only when the row is clicked. So
 * setOnDislikeItemClick and setOnPersonalizationPromptClick take effect whether they are called
 * before or after the dialog is shown. A row still works without a callback.
 */
package cn.calnolor.memory.tool.csj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

/**
 * Custom dislike dialog: a plain list of the ad's filter words, plus the "why this ad" entry when
 * the ad has one. Picking a word reports it and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    private final DislikeInfo mDislikeInfo;
    private OnDislikeItemClick mOnDislikeItemClick;
    private OnPersonalizationPromptClick mOnPersonalizationPromptClick;

    public DislikeDialog(Activity activity, DislikeInfo dislikeInfo) {
        super(activity);
        mDislikeInfo = dislikeInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated: at density 2.75 this is 44.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        // word is final per iteration, so each row's listener reports its own word.
        for (final FilterWord word : mDislikeInfo.getFilterWords()) {
            list.addView(item(word.getName(), pad, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDislikeItemClick != null) {
                        mOnDislikeItemClick.onItemClick(word);
                    }
                    // dismiss runs even when no callback is set, so picking a word always closes
                    // the dialog.
                    dismiss();
                }
            }));
        }
        final PersonalizationPrompt prompt = mDislikeInfo.getPersonalizationPrompt();
        if (prompt != null) {
            // Unlike the filter words, this row reports the prompt and leaves the dialog open.
            list.addView(item(prompt.getName(), pad, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPersonalizationPromptClick != null) {
                        mOnPersonalizationPromptClick.onClick(prompt);
                    }
                }
            }));
        }
        setContentView(list);
    }

    private TextView item(String text, int pad, View.OnClickListener listener) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setPadding(pad, pad, pad, pad);
        tv.setOnClickListener(listener);
        return tv;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
        mOnPersonalizationPromptClick = onPersonalizationPromptClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }
}
