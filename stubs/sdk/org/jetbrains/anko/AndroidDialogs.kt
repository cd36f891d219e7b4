// Stand-in for the Anko library (org.jetbrains.anko), which is not served here; only the functions the app calls.
package org.jetbrains.anko

import android.content.Context

/**
 * Title and init must be given here, while in Anko both may be null.
 */
fun Context.alert(message: CharSequence, title: CharSequence, init: AlertBuilder.() -> Unit): AlertBuilder =
    AlertBuilder(this).apply {
        builder.setTitle(title)
        builder.setMessage(message)
        init()
    }
