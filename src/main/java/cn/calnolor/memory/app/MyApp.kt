/*
 * Sets instanceDelegate and calls TTAdManagerHolder.init in onCreate, before any activity starts,
 * and opens the greenDAO database only when a session is first needed. SPUtils and its toasts read
 * instanceDelegate, so they fail if called before onCreate has run.
 */
package cn.calnolor.memory.app

import android.app.Application
import android.content.Context
import android.os.Build
import cn.calnolor.memory.green.DaoMaster
import cn.calnolor.memory.green.DaoSession
import cn.calnolor.memory.tool.csj.TTAdManagerHolder

/**
 * The application: holds the one instance, the app-wide flags and the greenDAO session.
 */
class MyApp : Application() {

    companion object {
        lateinit var instanceDelegate: MyApp
    }

    var adEnabled: Boolean = false
    /**
     * Stays null until assigned, so code can tell "not yet set" apart from either answer.
     */
    var privacyAccepted: Boolean? = null
    var loginState: Int = 0

    // Opened on first use; lazy is synchronized, since the managers may first ask from worker threads.
    private val session: DaoSession by lazy {
        val helper = DaoMaster.DevOpenHelper(this, "memory.db")
        DaoMaster(helper.writableDb).newSession()
    }

    override fun onCreate() {
        super.onCreate()
        instanceDelegate = this
        TTAdManagerHolder.init(this)
    }

    fun getDaoSession(): DaoSession = session

    /** The app's versionCode from the package manager, as text. */
    fun getVersionCode(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // From Android P, versionCode is deprecated in favour of longVersionCode, which also
        // carries the major version in its high bits.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toString()
        else info.versionCode.toString()
    }
}
