/*
 * Wraps the app's SharedPreferences with a typed get and put on a named store, plus logging and
 * toasts. All of it goes through MyApp.instanceDelegate, so it works only after MyApp.onCreate has
 * set that. RetrofitUtil reads the token through getData on every request.
 */
package cn.calnolor.memory.tool

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import cn.calnolor.memory.app.MyApp

/**
 * SharedPreferences access, logging and toasts. The default store is named after the package, so
 * Java callers that pass getPackageName() as the store read the same values.
 */
class SPUtils {
    companion object {
        private const val DEFAULT_NAME = "cn.calnolor.memory"

        private fun prefs(name: String): SharedPreferences =
            MyApp.instanceDelegate.getSharedPreferences(name, Context.MODE_PRIVATE)

        /** Reads key from store name; the type of default picks the getter. */
        @Suppress("UNCHECKED_CAST")
        fun <T> getData(key: String, default: T, name: String = DEFAULT_NAME): T {
            val sp = prefs(name)
            // A default of 5 reads with getInt. A Double or any other type throws, and a key
            // stored under another type makes SharedPreferences throw ClassCastException.
            val value: Any? = when (default) {
                is String -> sp.getString(key, default)
                is Int -> sp.getInt(key, default)
                is Long -> sp.getLong(key, default)
                is Boolean -> sp.getBoolean(key, default)
                is Float -> sp.getFloat(key, default)
                else -> throw IllegalArgumentException("unsupported type for $key")
            }
            // The cast holds because each branch reads the same type as default.
            return value as T
        }

        /** Writes key into store name; the type of value picks the setter. */
        fun putData(key: String, value: Any, name: String = DEFAULT_NAME) {
            val editor = prefs(name).edit()
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                else -> throw IllegalArgumentException("unsupported type for $key")
            }
            // apply updates memory at once and writes to disk in the background, so a following
            // getData sees the value right away.
            editor.apply()
        }

        /** Clears the default store. */
        fun clearData() {
            // Only the default store is cleared; stores passed by name keep their data.
            prefs(DEFAULT_NAME).edit().clear().apply()
        }

        fun logE(msg: Any?, tag: String = "12345") {
            // A Throwable logs its message, or its toString when the message is null, together
            // with its stack trace.
            if (msg is Throwable) Log.e(tag, msg.message ?: msg.toString(), msg)
            else Log.e(tag, msg.toString())
        }

        fun toastLong(msg: String) {
            Toast.makeText(MyApp.instanceDelegate, msg, Toast.LENGTH_LONG).show()
        }

        fun toastShort(msg: String) {
            Toast.makeText(MyApp.instanceDelegate, msg, Toast.LENGTH_SHORT).show()
        }

        fun toastShortCenter(msg: String) {
            val toast = Toast.makeText(MyApp.instanceDelegate, msg, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
