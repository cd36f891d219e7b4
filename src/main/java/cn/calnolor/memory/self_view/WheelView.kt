/*
 * Canvas picker whose only state is the scroll offset pos. Touch moves pos directly, and release
 * hands it to an OverScroller fling. computeScroll copies the scroller into pos each frame and,
 * once the fling ends, starts a short scroll that snaps to the nearest item. onDraw places every
 * item relative to pos, so the centre index follows from pos alone.
 */
package cn.calnolor.memory.self_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.OverScroller

/**
 * Vertical scroll picker drawn on a canvas: five rows visible, the centre row highlighted.
 * Dragging or flinging moves the list; it always comes to rest with one item in the centre.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val items = ArrayList<String>()
    private val density = resources.displayMetrics.density
    private val itemHeight = (40 * density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val scroller = OverScroller(context)
    private var tracker: VelocityTracker? = null
    private var lastY = 0f
    /**
     * True while a finger is down, so computeScroll does not snap under the finger.
     */
    private var dragging = false
    // Scroll position in px: item i sits in the centre when pos == i * itemHeight.
    private var pos = 0

    private val maxIndex get() = maxOf(items.size - 1, 0)
    private val maxPos get() = maxIndex * itemHeight
    /**
     * Rounds pos to the nearest row. With itemHeight 120 and pos 250, (250 + 60) / 120 = 2, so
     * item 2, sitting at 240, is centred. coerceIn keeps the result a valid index.
     */
    private val centerIndex get() = ((pos + itemHeight / 2) / itemHeight).coerceIn(0, maxIndex)

    fun addItem(item: String) {
        items.add(item)
        invalidate()
    }

    fun setCenterItem(index: Int) {
        // Stops any running fling first; otherwise computeScroll would move pos off the chosen
        // item on the next frame.
        scroller.forceFinished(true)
        // Out-of-range indexes are clamped; index 9 with five items centres item 4.
        pos = index.coerceIn(0, maxIndex) * itemHeight
        invalidate()
    }

    fun getCenterItem(): Any = items.getOrElse(centerIndex) { "" }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height defaults to five rows unless the parent's spec forces another size.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(itemHeight * 5, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        paint.color = 0xFFE5E5E5.toInt()
        canvas.drawLine(0f, cy - itemHeight / 2f, width.toFloat(), cy - itemHeight / 2f, paint)
        canvas.drawLine(0f, cy + itemHeight / 2f, width.toFloat(), cy + itemHeight / 2f, paint)
        items.forEachIndexed { i, item ->
            val y = cy + i * itemHeight - pos
            if (y < -itemHeight || y > height + itemHeight) return@forEachIndexed
            val center = i == centerIndex
            paint.color = if (center) 0xFF333333.toInt() else 0xFFAAAAAA.toInt()
            paint.textSize = (if (center) 18 else 15) * density
            // ascent is negative, so subtracting half of ascent plus descent puts the text's
            // visual middle on y.
            canvas.drawText(item, width / 2f, y - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // One tracker per gesture: it is obtained on the first event and recycled on release.
        val vt = tracker ?: VelocityTracker.obtain().also { tracker = it }
        vt.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scroller.forceFinished(true)
                dragging = true
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // A finger moving up makes lastY - event.y positive and raises pos, bringing later
                // items to the centre; pos is clamped to the list.
                pos = (pos + (lastY - event.y).toInt()).coerceIn(0, maxPos)
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                vt.computeCurrentVelocity(1000)
                // The velocity is negated to match pos, which grows as the finger moves up. The
                // fling is bounded to 0..maxPos, and wherever it stops, computeScroll snaps to a
                // row.
                scroller.fling(0, pos, 0, -vt.yVelocity.toInt(), 0, 0, 0, maxPos)
                vt.recycle()
                tracker = null
                postInvalidateOnAnimation()
            }
        }
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            pos = scroller.currY
            postInvalidateOnAnimation()
        } else if (!dragging && pos != centerIndex * itemHeight) {
            // Snap the nearest item into the centre once a fling has run out.
            scroller.startScroll(0, pos, 0, centerIndex * itemHeight - pos)
            postInvalidateOnAnimation()
        }
    }
}
