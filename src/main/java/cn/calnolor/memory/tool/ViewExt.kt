/*
 * Shared view helpers: a per-view click debounce, dp-to-pixel conversion, saving a bitmap to a
 * file, Glide loading of stored image values, a text-change callback and coloured or clickable
 * appended text. The Glide loaders that take a string pass it through imageModel first, so one
 * stored value can be a resource id, a file path or a URL. clickWithTrigger relies on clickEnable,
 * whose last-click times sit in one map shared by every view in the process.
 */
package cn.calnolor.memory.tool

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.WeakHashMap

// A click on the same view within this many milliseconds of its last accepted click is dropped.
private const val CLICK_INTERVAL = 500L

/**
 * With weak keys, a view no longer referenced elsewhere can be collected together with its entry.
 */
private val lastClickTimes = WeakHashMap<View, Long>()

/** False for a repeat click on v within CLICK_INTERVAL of its last accepted one. */
fun clickEnable(v: View): Boolean {
    // elapsedRealtime keeps counting through wall-clock changes, so changing the clock cannot open
    // or close the window.
    val now = SystemClock.elapsedRealtime()
    val last = lastClickTimes[v]
    // A dropped click does not update the stored time, so the window runs from the last accepted
    // click. Clicks at 1000, 1300 and 1600 ms give true, false, true.
    if (last != null && now - last < CLICK_INTERVAL) return false
    lastClickTimes[v] = now
    return true
}

/** Click listener that ignores fast repeats (see clickEnable). */
fun <T : View> T.clickWithTrigger(block: (T) -> Unit) {
    setOnClickListener {
        if (clickEnable(this)) block(this)
    }
}

fun dp2px(context: Context, dp: Int): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, and
    // adding 0.5 gives 14.
    return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

/** Writes bitmap as a PNG into the app's files dir and returns its path, or null on failure. */
fun imageToFile(bitmap: Bitmap, context: Context): String? {
    val file = File(context.filesDir, "img_" + System.currentTimeMillis() + ".png")
    return try {
        // use closes the stream even when compress throws. The quality of 100 has no effect,
        // because PNG is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file.absolutePath
    } catch (e: IOException) {
        null
    }
}

// A stored image is a drawable or mipmap id as text (all digits), a file path or a URL.
private fun imageModel(value: String?): Any? {
    if (value.isNullOrEmpty()) return null
    // toIntOrNull gives null for digit strings beyond the Int range, and those stay strings.
    if (value.all { it.isDigit() }) return value.toIntOrNull() ?: value
    if (value.startsWith("/")) return File(value)
    return value
}

fun ImageView.loadCircleImage(bitmap: Bitmap?) {
    Glide.with(this).load(bitmap).circleCrop().into(this)
}

fun ImageView.loadCircleImage2(value: String?) {
    Glide.with(this).load(imageModel(value)).circleCrop().into(this)
}

fun ImageView.loadMainBgImage(value: String?) {
    Glide.with(this).load(imageModel(value)).centerCrop().into(this)
}

fun ImageView.loadRoundCornerImage2(value: String?) {
    // Cropping runs before rounding, so the corners are cut from the cropped image. The radius is
    // 8 dp converted to pixels.
    Glide.with(this).load(imageModel(value))
        .transform(CenterCrop(), RoundedCorners(dp2px(context, 8)))
        .into(this)
}

/** Calls listener with the whole text after every change. */
fun EditText.setChangeListener(listener: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // A TextWatcher also fires on setText, so changes made in code reach listener too. A
            // null Editable arrives as "".
            listener(s?.toString() ?: "")
        }
    })
}

/**
 * Appends text in textColor (e.g. "#908BE8"); with click, the appended part is a link that runs it.
 */
fun TextView.setSpannableString(text: String, textColor: String, click: (() -> Unit)? = null) {
    val color = Color.parseColor(textColor)
    val span = SpannableString(text)
    if (click != null) {
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                click()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Replaces the default link styling: the text keeps textColor and is drawn without
                // an underline.
                ds.color = color
                ds.isUnderlineText = false
            }
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A ClickableSpan only receives clicks when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the background that a press would otherwise draw.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    } else {
        span.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    append(span)
}
