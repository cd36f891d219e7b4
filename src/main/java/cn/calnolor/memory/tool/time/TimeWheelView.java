/*
 * Each column is a WheelView holding the text of every value in its RANGES row, so an item's index
 * is the value minus the row's first value. Reading back parses the centred item's text.
 * setCurrentTime positions all five wheels from a timestamp. getLongTime rebuilds a Calendar from
 * the centred values and uses 0 for hour and minute after setIsDate(true) has hidden those
 * columns.
 */
package cn.calnolor.memory.tool.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.calnolor.memory.self_view.WheelView;

/**
 * Date picker built from WheelViews: year, month, day, plus hour and minute when not a date.
 * Times go in and out as Unix seconds.
 */
public class TimeWheelView extends LinearLayout {
    // year, month, day, hour, minute: first and last value of each column
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
    private final WheelView[] wheels = new WheelView[RANGES.length];
    private boolean isDate;

    public TimeWheelView(Context context) {
        this(context, null);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(context);
            // Values are zero-padded to two digits, so months read "01" to "12" while years keep
            // all four digits.
            for (int v = RANGES[i][0]; v <= RANGES[i][1]; v++) {
                wheels[i].addItem(String.format(Locale.CHINA, "%02d", v));
            }
            // Width 0 with weight 1 gives every visible column an equal share.
            addView(wheels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setIsDate(boolean isDate) {
        this.isDate = isDate;
        wheels[3].setVisibility(isDate ? GONE : VISIBLE);
        wheels[4].setVisibility(isDate ? GONE : VISIBLE);
    }

    public void setCurrentTime(String seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(seconds) * 1000);
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) {
            // Example: 2024-03-05 08:30 centres year index 124, month index 2, day index 4, hour 8
            // and minute 30.
            wheels[i].setCenterItem(values[i] - RANGES[i][0]);
        }
    }

    private int value(int column) {
        // Parses the padded text back, so "08" becomes 8.
        return Integer.parseInt(wheels[column].getCenterItem().toString());
    }

    /**
     * The picked time in seconds; a date is taken at midnight, and a day past the month's end
     * (e.g. 02-31) becomes its last day.
     */
    public long getLongTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The day is set to 1 first so that getActualMaximum reads the chosen month. Setting 31
        // directly in February would let the lenient Calendar roll into March. clear() leaves
        // seconds and milliseconds at zero.
        c.set(value(0), value(1) - 1, 1, isDate ? 0 : value(3), isDate ? 0 : value(4));
        // Example: 2023-02-31 is clamped to 2023-02-28.
        c.set(Calendar.DAY_OF_MONTH, Math.min(value(2), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTimeInMillis() / 1000;
    }

    public String getDisplayCenterTime() {
        return new SimpleDateFormat(isDate ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(getLongTime() * 1000));
    }
}
