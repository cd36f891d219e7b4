/*
 * Draws a square 3x3 prize board: eight prize cells run clockwise around the border from the
 * top-left (indexes 0 to 7), with a button cell in the centre at index 8. onSizeChanged derives
 * cellSize, and initCells fills the cellX/cellY centre lists. Every draw and touch check indexes
 * those lists, so they must be filled before onDraw or a touch. A tap released on the centre cell
 * calls tryStart, which checks scoreLucky and runs a ValueAnimator that steps selectedIndex around
 * the ring. The animator stops on a weighted random winIndex and reports it to the end listener,
 * while prize images load asynchronously into bitmapCache and trigger redraws.
 */
package cn.calnolor.memory.self_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.bean.LuckyBean
import cn.calnolor.memory.tool.SPUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import kotlin.random.Random

import kotlin.math.abs
import kotlin.math.min

class LuckyNineView : View {

    /**
     * Read by dp2px through `!!`; both constructors set it before any other method can run.
     */
    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, mAttributeSet: AttributeSet) : super(context, mAttributeSet) {
        mContext = context
    }

    interface OnLuckAnimationEndListener {
        fun onLuckAnimationEnd(position: Int, data: LuckyBean.DataBean);
    }

    /**
     * 设置抽奖动画结束监听
     */
    fun setLuckAnimationEndListener(luckAnimationEndListener: OnLuckAnimationEndListener) {
        endListener = luckAnimationEndListener
    }

    /**
     * tryStart spins only while this is above 3; this view only stores the value and never lowers
     * it.
     */
    private var scoreLucky = 0 //利益积分

    /**
     * boxSize and viewHeight are the content width and height minus padding, set in onSizeChanged.
     */
    private var boxSize = 0
    private var viewHeight = 0

    private var cellX: MutableList<Float> = arrayListOf() //九宫格X坐标集
    private var cellY: MutableList<Float> = arrayListOf() //九宫格Y坐标集
    private var itemList: MutableList<LuckyBean.DataBean> = arrayListOf() //九宫格数据

    // 手指戳的坐标
    var startX = 0f
    var startY = 0f

    private var endListener: OnLuckAnimationEndListener? = null
    /**
     * The same dp value is the outer corner radius and the margin that initCells and cellSize
     * leave between the frame edge and the cells.
     */
    private var outerRadius = 27 //外层边框圆角
    /**
     * Used as both the inset and the corner radius of the inner frame.
     */
    private var innerInset = 17 //内层边框圆角
    private var cellRadius = 17 //格子边角
    private var cellGap = 8
    /**
     * The minimum number of full laps startSpin adds before it stops on the winner.
     */
    private var extraRounds = 5

    /**
     * Set false on the first animation frame and true again 300 ms after the spin ends; it gates
     * startSpin, animateButton and drawSelection.
     */
    private var idle: Boolean = true // 当前是否没有动画播放
    private var cellSize = 0
    /**
     * Starts at -1, but drawSelection reads it only while idle is false, and by then the update
     * listener has set it to 0..7.
     */
    private var selectedIndex = -1
    private var winIndex = 0
    /**
     * The start value of the next animator, so each spin begins at the cell where the last one
     * stopped.
     */
    private var lastStopPosition = 0

    /**
     * Pixels (0 to 15) taken off the centre cell's half width to show a press.
     */
    private var buttomAnim = 0

    /**
     * 设置数据
     */
    fun setList(list: MutableList<LuckyBean.DataBean>) {
        // This empties the list passed in earlier before the new reference is kept, because the
        // view stores lists by reference; the same list passed again is kept as it is. The images
        // of the earlier prizes are dropped so initCells fetches the new ones.
        if (list !== itemList) itemList.clear()
        itemList = list
        bitmapCache.clear()
        initCells()
        invalidate()
    }

    fun setScoreLucky(score: Int) {
        scoreLucky = score
    }

    /**
     * 抽奖按钮动画
     */
    private fun setButtomAnim(v: Int) {
        buttomAnim = v
        invalidate()
    }

    /**
     * 设置当前位置
     */
    private fun setCurrentPosition(position: Int) {
        selectedIndex = position
        invalidate()
    }

    /**
     * 开始
     */
    fun tryStart() {
        //先判断用户的利益积分
        if (scoreLucky > 3) {
            startSpin()
        } else {
            SPUtils.toastLong("\u5269\u4f59\u91d1\u5e01\u4e0d\u8db3")
        }
    }

    /**
     * Keyed by prize index 0..7; filled by loadBitmap callbacks.
     */
    private var bitmapCache: MutableMap<Int, Bitmap> = hashMapOf()


    var mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var mImgPaint = Paint()
    var mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Each cell is two stacked round rects: a darker base at full size, then a lighter face whose
     * bottom is raised by 5 dp, so the base shows as a bottom edge.
     */
    fun drawCells(canvas: Canvas) {
        //绘制外边框
        val outerR = dp2px(outerRadius).toFloat()
        mBgPaint.color = Color.parseColor("#FFAE46")
        canvas.drawRoundRect(RectF(0f, 0f, boxSize.toFloat(), boxSize.toFloat()), outerR, outerR, mBgPaint)

        val innerInsetVal = dp2px(innerInset).toFloat()
        mBgPaint.color = Color.parseColor("#FFD366")
        canvas.drawRoundRect(RectF(innerInsetVal, innerInsetVal, boxSize - innerInsetVal, boxSize - innerInsetVal), innerInsetVal, innerInsetVal, mBgPaint)

        val cellRadiusVal = dp2px(cellRadius).toFloat()
        val shadowInset = dp2px(5).toFloat()
        var half = cellSize / 2f

        for (i in 0..8) {
            if(i == 8){ //i拿到抽取按钮 给它来点动画
                // Index 8 is the last pass of the loop, so only the centre cell shrinks; for
                // example, cellSize 200 with buttomAnim 15 gives a half width of 85 px.
                half -= buttomAnim
                mBgPaint.color = Color.parseColor("#8C0000")
            } else {
                mBgPaint.color = Color.parseColor("#FFEDBE")
            }
            canvas.drawRoundRect(
                RectF(cellX[i] - half, cellY[i] - half, cellX[i] + half, cellY[i] + half), cellRadiusVal, cellRadiusVal, mBgPaint
            )

            mBgPaint.color = Color.parseColor("#FFFFFF")
            if(i == 8){ //i拿到抽取按钮 给它来点动画
                mBgPaint.color = Color.parseColor("#FF320E")
            }
            canvas.drawRoundRect(RectF(cellX[i] - half, cellY[i] - half, cellX[i] + half, cellY[i] + half - shadowInset), cellRadiusVal, cellRadiusVal, mBgPaint)
        }
    }

    /**
     * Darkens only the cell at selectedIndex, and only while a spin is running.
     */
    fun drawSelection(canvas: Canvas) {
        if(!idle){
            val cellRadiusVal = dp2px(cellRadius).toFloat()
            val half = cellSize / 2f
            mBgPaint.color = Color.parseColor("#88000000")
            canvas.drawRoundRect(RectF(
                cellX[selectedIndex] - half,cellY[selectedIndex] - half,cellX[selectedIndex] + half,cellY[selectedIndex] + half
         )
                , cellRadiusVal, cellRadiusVal, mBgPaint)
        }
    }

    /**
     * Needs at least 8 items; it reads indexes 0..7 without checking size.
     */
    fun drawLabels(canvas: Canvas) {
        if (itemList.isEmpty()) return

        mImgPaint.style = Paint.Style.FILL
        mTextPaint.textSize = dp2px(12).toFloat()
        mTextPaint.color = Color.parseColor("#FF293F")
        mTextPaint.textAlign = Paint.Align.CENTER

        // Integer division: with cellSize 200, half is 25, so a name's baseline sits at cellY+63
        // (100 - 25*3/2 = 100 - 37).
        val half = cellSize / 8
        for (i in 0..7) {
            canvas.drawText(itemList[i].name, cellX[i], (cellY[i] + cellSize / 2 - half * 3 / 2), mTextPaint)
            if (bitmapCache[i] != null){
                // Each image is drawn at half the cell size and centred horizontally; with
                // cellSize 200 it is 100x100 with its top at cellY-75.
                canvas.drawBitmap(
                    Bitmap.createScaledBitmap(bitmapCache[i]!!,cellSize / 2,cellSize / 2,true
                ), cellX[i] - (cellSize / 4), cellY[i] - (cellSize / 2) +  half , mImgPaint)
            }
        }

        mTextPaint.textSize = dp2px(23).toFloat()
        mTextPaint.color = Color.parseColor("#FFFFFF")
        canvas.drawText("\u62bd\u5956", cellX[8], cellY[8] + half, mTextPaint)
    }

    /**
     * The request is sized to cellSize, and the callback gets the position back so results
     * arriving out of order land in the right slot. An empty URL leaves that cell without an
     * image, and exceptions thrown while starting the request are only printed.
     */
    fun loadBitmap(position: Int, imgUrl: String, funtion: (Int,Bitmap)->Unit) {
        try {
            if (imgUrl.isEmpty()) return;
            Glide.with(MyApp.instanceDelegate).asBitmap().load(imgUrl).override(cellSize, cellSize).into(object: CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    funtion(position,resource)
                }
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * onDraw()的作用渲染组件界面，所有的绘制均在这里进行
     * 调用invalidate()可使其再次被调用
     * canvas会在执行的时候传入，所以不必担心它的初始化问题
     */
    override fun onDraw(canvas: Canvas) {
        // Order matters: labels paint over the cells, and the selection overlay goes last so it
        // also darkens the label and image.
        super.onDraw(canvas)
        drawCells(canvas)
        drawLabels(canvas)
        drawSelection(canvas)
    }

    /**
     * Always square, sized from the width; under AT_MOST the smaller screen dimension is used
     * instead, and the height spec is ignored.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = getSize().toInt()
        }
        setMeasuredDimension(widthSize, widthSize)
    }

    fun dp2px(i: Int): Int {
        val resources = mContext!!.getResources()
        // Rounds to the nearest pixel: at density 2.75, 27 dp gives 74.25 + 0.5, truncated to 74.
        return (i * resources.getDisplayMetrics().density + 0.5f).toInt()
    }

    private fun getSize(): Float {
        val windowManager = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        return min(display.width.toFloat(),display.height.toFloat())
    }

    /**
     * 初次进入时进行View的位置和尺寸的确定
     *
     * @param w 控件初次赋值的宽
     * @param h 控件初次赋值的高
     * @param oldw 控件原始的宽
     * @param oldh 控件原始的高
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        boxSize = w - paddingLeft - paddingRight
        viewHeight = h - paddingTop - paddingBottom
        // The space left after two border margins and two gaps is split into three columns; for
        // example, 1080 px at density 3 gives 1080 - 162 - 48 = 870, so cellSize is 290.
        cellSize = min(boxSize, viewHeight) - dp2px(outerRadius) * 2 - dp2px(cellGap) * 2
        cellSize = cellSize / 3
        initCells()
    }

    /**
     * 初始化格子坐标并加载图片
     */
    fun initCells() {
        // Cleared first because both setList and onSizeChanged call this; without it, repeated
        // calls would append past the nine entries.
        cellX.clear()
        cellY.clear()
        val outerX = dp2px(outerRadius).toFloat()
        val gap = dp2px(cellGap).toFloat()

        // Each centre is outerX + column*(cellSize+gap) + cellSize/2, and the same pattern applies
        // to rows.
        cellX.add(outerX + cellSize / 2f); cellY.add(outerX + cellSize / 2f) // 0
        cellX.add(outerX + cellSize + gap + cellSize / 2f); cellY.add(outerX + cellSize / 2f) // 1
        cellX.add(outerX + cellSize * 2 + gap * 2 + cellSize / 2f); cellY.add(outerX + cellSize / 2f) // 2
        cellX.add(outerX + cellSize * 2 + gap * 2 + cellSize / 2f); cellY.add(outerX + cellSize + gap + cellSize / 2f)
        cellX.add(outerX + cellSize * 2 + gap * 2 + cellSize / 2f); cellY.add(outerX + cellSize * 2 + gap * 2 + cellSize / 2f)
        cellX.add(outerX + cellSize + gap + cellSize / 2f); cellY.add(outerX + cellSize * 2 + gap * 2 + cellSize / 2f)
        cellX.add(outerX + cellSize / 2f); cellY.add(outerX + cellSize * 2 + gap * 2 + cellSize / 2f)
        cellX.add(outerX + cellSize / 2f); cellY.add(outerX + cellSize + gap + cellSize / 2f)
        // 中心格子（位置 8）
        cellX.add(outerX + cellSize + gap + cellSize / 2f); cellY.add(outerX + cellSize + gap + cellSize / 2f)

        // Images are fetched only while bitmapCache is empty (setList empties it). This needs at
        // least 8 items, the same as drawLabels.
        if(bitmapCache.isEmpty()){
            if(itemList.isNotEmpty()){
                for (i in 0..7) {
                    loadBitmap(i,itemList[i].image){ j,b->
                        bitmapCache[j] = b;
                        invalidate();
                    }
                }
            }
        }
    }

    /**
     * 计算win奖品下标
     */
    fun computeWinIndex() {
        // rand is 1..10000, and each rate is a percent scaled by 100 into a band; with rates 50,
        // 30 and 20 the bands are 1..5000, 5001..8000 and 8001..10000, so rand 6200 picks index 1.
        val rand = Random.nextInt(10000) + 1;
        var cumulative = 0;
        for (i in 0..7) {
            if (itemList[i].rate == 0.0) {
                continue;
            }
            val range = 100 * itemList[i].rate
            val newCumulative = (cumulative + range).toInt()
            // The first test skips items whose band truncates to zero width.
            if (newCumulative > cumulative && rand <= newCumulative) {
                winIndex = i
                return
            }
            cumulative += range.toInt()
        }
        // When the rates total less than 100 and rand falls above every band, the whole draw is
        // repeated.
        if (cumulative < 10000){
            computeWinIndex()
        }
    }

    fun startSpin(){
        if(!idle) return
        computeWinIndex()
        // Adds 5 to 7 full laps of 8, so the value modulo 8 ends on winIndex; for example,
        // winIndex 3 with a random 1 gives 51, and starting from 6 the animator passes 45 cells in
        // 5000 ms.
        val index = winIndex + (extraRounds + Random.nextInt(3)) * 8 // 随机转的圈数
        val animator = ValueAnimator.ofInt(lastStopPosition, index).setDuration(5000)
        animator.addUpdateListener { animation ->
            val index = animation.animatedValue as Int
            setCurrentPosition(index % 8)
            // Set here rather than before start, so idle stays true until the first frame is
            // drawn.
            idle = false
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener is called at once with the winner, while idle turns true only after
                // 300 ms, which keeps the overlay visible briefly.
                setCurrentPosition(winIndex)
                Handler().postDelayed({
                    idle = true;
                    setCurrentPosition(winIndex);
                }, 300)
                lastStopPosition = winIndex // 本次停止位置存起来下次用
                endListener?.onLuckAnimationEnd(selectedIndex,itemList[selectedIndex]);
            }
        })
        animator.start()
    }

    /**
     * true shrinks the centre button from 0 to 15 px and false grows it back; both are ignored
     * during a spin.
     */
    fun animateButton(b:Boolean){
        if(!idle) return
        var animator : ValueAnimator ?= null
        if(b) animator = ValueAnimator.ofInt(0, 15).setDuration(500) else animator = ValueAnimator.ofInt(15, 0).setDuration(500)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            setButtomAnim(value)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
            }
        })
        animator.start()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x;
                startY = event.y;

                // Hit test on a square of half cellSize around the centre cell.
                if ((abs(startX-cellX[8]) < cellSize / 2) && (abs(startY-cellY[8]) < cellSize / 2)) //点中心按钮
                    animateButton(true)
                // Returning true on DOWN is what makes this view receive the matching UP.
                true
            }
            MotionEvent.ACTION_UP -> {
                // The button test uses the DOWN coordinates, and a spin starts only if the finger
                // moved less than 30 px before release.
                if ((abs(startX-cellX[8]) < cellSize / 2) && (abs(startY-cellY[8]) < cellSize / 2)) { //点中心按钮
                    animateButton(false)
                    if (abs(startX-event.x) < 30 && abs(startY-event.y) < 30) {
                        tryStart()
                    }
                }

                super.onTouchEvent(event);
            }
            else -> super.onTouchEvent(event)
        }
    }

}
