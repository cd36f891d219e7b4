/*
 * Rounds the corners of an image view: ImageView draws the picture first, then every pixel outside
 * a rounded-rectangle path is erased. The constructor reads the corner settings from XML, and
 * onLayout records the view size. onDraw turns the settings and size into four pixel radii and
 * builds the path from them. Precedence is a percent of the shorter side, else one radius for all
 * corners, else per-corner radii, with 4dp when nothing is set.
 */
package cn.calnolor.memory.self_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.calnolor.memory.R;

/**
 * 圆角图片
 */
@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    /**
     * Corner radii in pixels in drawing order (top-left, top-right, bottom-right, bottom-left),
     * rewritten on every onDraw.
     */
    public int[] radii = new int[4];
    public float viewWidth;
    public float viewHeight;
    public int radiusPercent;
    public int radius;
    public int topLeftRadius;
    public int topRightRadius;
    public int bottomLeftRadius;
    public int bottomRightRadius;
    public Context context;

    public RoundImageView(Context context) {
        this(context, (AttributeSet)null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Arr_RoundImageView);
        if (ta != null) {
            // Attributes are read by position, so these indexes must match the attribute order of
            // the Arr_RoundImageView styleable. Each value is read as a plain integer, and every
            // one except radiusPercent is treated as dp in onDraw.
            this.radiusPercent = ta.getInt(3, 0);
            this.radius = ta.getInt(2, 0);
            this.topLeftRadius = ta.getInt(4, 0);
            this.topRightRadius = ta.getInt(5, 0);
            this.bottomLeftRadius = ta.getInt(0, 0);
            this.bottomRightRadius = ta.getInt(1, 0);
            ta.recycle();
        }

        // Draws into an offscreen layer, so the CLEAR in onDraw erases only this view's own pixels
        // to transparent.
        this.setLayerType(LAYER_TYPE_HARDWARE, null);//使用硬件图层
    }
//裁剪出圆角以外的区域并用清除模式擦掉
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();//保存画布状态
        int diameter = (int)Math.min(this.viewWidth, this.viewHeight);//直径
        int i;
        if (this.radiusPercent != 0) {
            // A percent of the shorter side, not capped: a 200x100 view with radiusPercent 20 gets
            // 100 * 20 / 100 = 20px on each corner.
            int radius = diameter * this.radiusPercent / 100;

            for(i = 0; i < 4; ++i) {
                this.radii[i] = radius;
            }
        } else {
            int radius;
            if (this.radius != 0) {
                // Capped at half the shorter side so that opposite corners cannot overlap: 10dp at
                // density 2 is 20px, but a 200x30 view caps it at 15.
                radius = Math.min(diameter / 2, dip2px(this.context, (float)this.radius));

                for(i = 0; i < 4; ++i) {
                    this.radii[i] = radius;
                }
            } else if (this.topLeftRadius == 0 && this.topRightRadius == 0 && this.bottomLeftRadius == 0 && this.bottomRightRadius == 0) {
                radius = Math.min(diameter / 2, dip2px(this.context, 4.0F));

                for(i = 0; i < 4; ++i) {
                    this.radii[i] = radius;
                }
            } else {
                radius = diameter / 2;
                this.radii[0] = Math.min(radius, dip2px(this.context, (float)this.topLeftRadius));
                this.radii[1] = Math.min(radius, dip2px(this.context, (float)this.topRightRadius));
                this.radii[2] = Math.min(radius, dip2px(this.context, (float)this.bottomRightRadius));
                this.radii[3] = Math.min(radius, dip2px(this.context, (float)this.bottomLeftRadius));
            }
        }



        Path path = new Path();

        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);//反向填充，选中圆角以外的区域
        // Each quadTo uses the true corner as its control point, giving a curve between the two
        // points one radius away along each edge.
        path.moveTo((float)this.radii[0], 0.0F);

        //从左上角开始绘画
        path.lineTo(this.viewWidth - (float)this.radii[1], 0.0F);
        path.quadTo(this.viewWidth, 0.0F, this.viewWidth, (float)this.radii[1]);
        path.lineTo(this.viewWidth, this.viewHeight - (float)this.radii[2]);
        path.quadTo(this.viewWidth, this.viewHeight, this.viewWidth - (float)this.radii[2], this.viewHeight);
        path.lineTo((float)this.radii[3], this.viewHeight);
        path.quadTo(0.0F, this.viewHeight, 0.0F, this.viewHeight - (float)this.radii[3]);
        path.lineTo(0.0F, (float)this.radii[0]);
        path.quadTo(0.0F, 0.0F, (float)this.radii[0], 0.0F);


        canvas.clipPath(path);//按路径裁剪
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);//设置颜色和混合模式
        canvas.restore();//恢复画布状态
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onDraw reads these sizes, so the radii and path follow the size from the latest layout.
        this.viewWidth = (float)this.getWidth();
        this.viewHeight = (float)this.getHeight();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5F);
    }
}
