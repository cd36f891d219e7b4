/*
 * The EditText holds the real text and the four TextViews only mirror it. Each change writes
 * character i into box i and passes the full string on. The field is added after the row, so it
 * sits on top and receives the taps, while transparent text and a hidden cursor leave only the
 * boxes visible.
 */
package cn.calnolor.memory.tool

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Four-digit code entry: an invisible number field (max 4) lies over four boxes that show the
 * digits typed so far. Every change reports the whole text to the listener.
 */
class PhoneCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val density = resources.displayMetrics.density
    private val boxHeight = (50 * density).toInt()
    private var listener: OnInputListener? = null
    /**
     * Four boxes match the field's length filter of 4, so every typed digit has a box.
     */
    private val boxes = List(4) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 22f
            setTextColor(Color.BLACK)
            background = GradientDrawable().apply {
                // The stroke is density pixels wide, rounded down, which is about one dp.
                setStroke(density.toInt(), Color.LTGRAY)
                cornerRadius = 6 * density
            }
        }
    }
    private val editText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(4))
        isCursorVisible = false
        setTextColor(Color.TRANSPARENT)
        background = null
    }

    init {
        val row = LinearLayout(context)
        boxes.forEach {
            // Width 0 with weight 1 splits the row evenly among the boxes, each with 8dp on both
            // sides.
            row.addView(it, LinearLayout.LayoutParams(0, boxHeight, 1f).apply {
                setMargins((8 * density).toInt(), 0, (8 * density).toInt(), 0)
            })
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, boxHeight))
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, boxHeight))
        // Text "12" fills boxes 0 and 1 and clears boxes 2 and 3, so deleting a digit empties its
        // box.
        editText.setChangeListener { str ->
            boxes.forEachIndexed { i, box -> box.text = str.getOrNull(i)?.toString() ?: "" }
            listener?.onInput(str)
        }
    }

    fun setOnInputListener(listener: OnInputListener) {
        this.listener = listener
    }

    interface OnInputListener {
        fun onInput(str: String)
    }
}
