/*
 * Shows a list of texts one line at a time and rotates them as a vertical ticker. setList parses
 * HTML strings into textItems and shows the first one. startScroll posts scrollRunnable, which
 * advances currentIndex, slides the text up and out, swaps in the next item, slides it back in,
 * and reposts itself. isRunning guards against posting the runnable twice, and detaching from the
 * window removes the pending post.
 */
package cn.calnolor.memory.self_view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class ScrollTextView extends TextView {
    public int textSize = 100;
    public List<CharSequence> textItems = new ArrayList<>();//文字集合
    public List<String> htmlList = new ArrayList<>();
    public int currentIndex = 0;
    public boolean isRunning = false;
    public boolean isLooping = true;
    public TextView textView = this;
    public int translationStart;//平移起点
    public int translationEnd;
    public android.os.Handler messageHandler;
    public Runnable scrollRunnable;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ScrollTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        textSize = (int) getTextSize();//获取字体大小
        textView.setMaxLines(1);//只需一行
        translationStart = 0;//平移的开始和结束
        // The text moves by one text size in pixels, so each line travels roughly its own height
        // out and back in.
        translationEnd = textSize;//平移距离为字体大小
        messageHandler = new Handler();
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Wraps to the first item after the last: with three items the index runs 0, 1, 2,
                // 0; with one item it stays 0 and the same text animates again.
                if (currentIndex == textItems.size() - 1) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }


                ObjectAnimator translationAnim = ObjectAnimator.ofFloat(textView, "translationY", translationStart, -translationEnd);//向上平移移出
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f);//透明度
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(translationAnim, alphaAnim);
                animatorSet.setDuration(1000);
                animatorSet.start();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The text changes only once the view has faded and moved up. The second
                        // animation then brings it from translationEnd below back to 0 while alpha
                        // rises from 0.5.
                        setText(textItems.get(currentIndex));//显示当前文字
                        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(textView, "translationY", translationEnd, translationStart);//Y平移实现
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(textView, "alpha", 0.5f, 1f);//透明度
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(translationAnim, alphaAnim);
                        animatorSet.setDuration(1000);
                        animatorSet.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Reposted right after the animations start, so ticks begin 3.5s apart, and the
                // two 1s animations leave about 1.5s of still text between them.
                messageHandler.postDelayed(scrollRunnable, 3500);
            }
        };
    }

    public void startScroll() {

        if (textItems == null || textItems.size() == 0) {//文字集合没东西 返回
            return;

        }

        setText(textItems.get(0));//显示第一条
        // With isLooping, which starts true, even a single item starts the timer; otherwise a
        // single item is shown without motion and isRunning is cleared.
        if (isLooping) {
            if (!isRunning) {
                isRunning = true;
                messageHandler.postDelayed(scrollRunnable, 2000);
            }
        } else {//如果文字集合有大于1条
            if (textItems.size() > 1) {
                if (!isRunning) {
                    isRunning = true;
                    messageHandler.postDelayed(scrollRunnable, 2000);//发送一个延时去加载任务
                }
            } else {
                isRunning = false;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The rotation ends with the screen: the runnable stops reposting and no longer holds
        // this view and its activity.
        messageHandler.removeCallbacks(scrollRunnable);
        // Cleared so that a later startScroll after reattaching can post the runnable again.
        isRunning = false;
        super.onDetachedFromWindow();
    }

    public List<String> getList() {
        return htmlList;
    }

    public void setList(List<String> tempList) {
        if (tempList == null || tempList.size() == 0) {
            return;

        } else {
            // Keeps the caller's list object itself, while parsed items are appended to textItems
            // without clearing it, so calling setList twice leaves both sets in the rotation.
            htmlList = tempList;//保存原始集合并把每条html解析后加入文字集合
            for (String html : tempList) {
                // The flags overload of Html.fromHtml exists only from API 24, so older devices
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textItems.add(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    textItems.add(Html.fromHtml(html));
                }

            }
            // While the ticker runs, the current text is left alone and the new items simply join
            // the rotation.
            if (!isRunning) {
                if (textItems != null && textItems.size() > 0) {
                    setText(textItems.get(0));//显示第一条
                }
            } else {
                return;

            }
        }
    }

}
