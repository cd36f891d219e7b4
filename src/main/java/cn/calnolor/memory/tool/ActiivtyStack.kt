/*
 * Process-wide list of live activities, reached through the single instance returned by
 * getScreenManager. Every access holds the list's lock, so pushes and pops from different threads
 * do not interleave.
 */
package cn.calnolor.memory.tool

import android.app.Activity

/**
 * The open activities in start order; BaseActivity pushes itself on create and pops on destroy.
 */
class ActiivtyStack private constructor() {

    private val activities = mutableListOf<Activity>()

    /** The most recently started activity still open, or null. */
    val topActivity: Activity?
        get() = synchronized(activities) { activities.lastOrNull() }

    fun pushActivity(activity: Activity) {
        synchronized(activities) { activities.add(activity) }
    }

    fun popActivity(activity: Activity) {
        synchronized(activities) { activities.remove(activity) }
    }

    /** Finishes every open activity. */
    fun clearAllActivity() {
        // Copy and clear under the lock, then finish outside it. The later popActivity calls from
        // each onDestroy then find nothing left to remove and never touch the list being walked.
        val all = synchronized(activities) {
            val copy = activities.toList()
            activities.clear()
            copy
        }
        for (activity in all) {
            if (!activity.isFinishing) activity.finish()
        }
    }

    companion object {
        private val screenManager = ActiivtyStack()

        fun getScreenManager(): ActiivtyStack = screenManager
    }
}
