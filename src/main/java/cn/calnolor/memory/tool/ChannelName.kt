/*
 * Keeps no cache: every getChannel call asks the package manager again.
 */
package cn.calnolor.memory.tool

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel: the manifest meta-data "UMENG_CHANNEL" when present, else "official".
 */
object ChannelName {
    private const val DEFAULT_CHANNEL = "official"

    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A null metaData, a missing key or an empty value all fall back to the default; a
            // non-string value, such as a number, becomes its toString.
            info.metaData?.get("UMENG_CHANNEL")?.toString()?.takeIf { it.isNotEmpty() } ?: DEFAULT_CHANNEL
        } catch (e: PackageManager.NameNotFoundException) {
            DEFAULT_CHANNEL
        }
    }
}
