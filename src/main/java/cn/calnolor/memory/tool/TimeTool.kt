/*
 * Converts between text or numeric timestamps, formatted dates and whole-day counts, all in the
 * device's default time zone and with Chinese-locale names. The formatting and parsing methods
 * build a new SimpleDateFormat on each call. They turn any failure into null, or into an empty
 * string for the weekday methods, rather than throwing. The day-count methods move both instants
 * to local midnight through startOfDay, then let daysBetween divide the gap by dayMillis, so the
 * time of day never changes the count.
 */
package cn.calnolor.memory.tool

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date helpers. Event and user times are stored in seconds; only timestampToTime takes
 * milliseconds.
 */
class TimeTool {

    /**
     * 86,400,000 ms, so two consecutive midnights in a normal day are exactly 1 apart.
     */
    private val dayMillis = 24 * 60 * 60 * 1000L

    /** Formats a millisecond timestamp given as text, e.g. ("1700000000000", "yyyy"). */
    fun timestampToTime(time: String, pattern: String): String? {
        return try {
            // A time that is not a number throws NumberFormatException, and an invalid pattern
            // throws IllegalArgumentException; the catch turns both into null.
            SimpleDateFormat(pattern, Locale.CHINA).format(Date(time.toLong()))
        } catch (e: Exception) {
            null
        }
    }

    /** Formats a second timestamp given as text, e.g. ("1700000000", "yyyy-MM-dd"). */
    fun timestampToTime2(time: String, pattern: String): String? {
        return try {
            SimpleDateFormat(pattern, Locale.CHINA).format(Date(time.toLong() * 1000))
        } catch (e: Exception) {
            null
        }
    }

    /** The weekday ("星期一" … "星期日") of a second timestamp given as text. */
    fun timestampToweek(time: String): String {
        return timestampToTime2(time, "EEEE") ?: ""
    }

    /** The number of days in month (1-12) of year. */
    fun getTimeByMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        // clear() drops every field taken from the current moment, so only the year, month and day
        // set next count.
        calendar.clear()
        // Calendar months are zero-based, hence month - 1. Example: (2024, 2) sets index 1, and
        // the result is 29. Because Calendar is lenient by default, (2024, 13) rolls over to
        // January 2025 and gives 31.
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /** The weekday ("星期日" … "星期六") of a date written "yyyy年M月d". */
    fun getTimeByWeek(time: String): String {
        return try {
            // parse reads from the start and ignores trailing text, and MM and dd also accept a
            // single digit. So "2024年3月5" and "2024年3月5日" both parse, while unparsable text throws
            // and yields "".
            val date = SimpleDateFormat("yyyy年MM月dd", Locale.CHINA).parse(time)!!
            SimpleDateFormat("EEEE", Locale.CHINA).format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /** Parses time with pattern and returns the timestamp in seconds as text, or null. */
    fun getTimestamp(time: String, pattern: String): String? {
        return try {
            // Integer division drops the milliseconds of the parsed instant.
            val date = SimpleDateFormat(pattern, Locale.CHINA).parse(time)!!
            (date.time / 1000).toString()
        } catch (e: Exception) {
            null
        }
    }

    /** The start (00:00) of the day of a second timestamp, in seconds. */
    fun getNoHourTime(time: Long): Long {
        // The result is never later than time and at most 86,399 seconds before it, on a day of
        // normal length.
        return startOfDay(time * 1000) / 1000
    }

    /** Whole days from today to the day of happenTime (seconds): negative once that day is past. */
    fun getTimestampTime(happenTime: Long): Long {
        // Example: called at 23:00 with a happenTime tomorrow at 08:00, this gives 1, not 0,
        // because both ends are moved to midnight first.
        return daysBetween(System.currentTimeMillis(), happenTime * 1000)
    }

    /** Whole days from the day of startTime (seconds) to today. */
    fun getTimestampTime2(startTime: Long): Long {
        return daysBetween(startTime * 1000, System.currentTimeMillis())
    }

    private fun startOfDay(millis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    // Rounded, so a daylight-saving hour between the two days does not lose a day.
    private fun daysBetween(fromMillis: Long, toMillis: Long): Long {
        // Example: across a 23-hour day the gap is 82,800,000 / 86,400,000 ≈ 0.96, which rounds to
        // 1.
        return Math.round((startOfDay(toMillis) - startOfDay(fromMillis)).toDouble() / dayMillis)
    }
}
