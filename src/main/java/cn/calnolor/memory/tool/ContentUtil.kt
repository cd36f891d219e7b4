/*
 * file: uris yield their path directly; content: uris are queried for the media DATA column.
 */
package cn.calnolor.memory.tool

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Resolves a file: or content: uri to a file path.
 */
object ContentUtil {

    /** The file path behind uri, or null when it has none. */
    fun getPath(context: Context?, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        // Without a context no content query can run, and other schemes have no path.
        if (context == null || ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        return try {
            // use closes the cursor. A null cursor, a missing DATA column, an empty result or any
            // thrown exception all give null.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
