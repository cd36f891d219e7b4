/*
 * Walks the app from its launcher the way a user would see it, and takes pictures of the screens
 * instead of asserting anything. It starts the shared backend first so that requests have
 * somewhere to go. It then resolves the launcher activity from the package manager and builds each
 * activity in turn. For each one it waits for the activity to start another, saves a PNG, and
 * follows the new intent. It stops when a screen opens nothing within its wait, or after five
 * screens.
 */
package cn.calnolor.memory

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command, not a test (surefire runs it only when named): starts the backend
 * stand-in, runs the manifest's launcher activity under Robolectric, follows the screens it opens
 * and writes a PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        println("backend stand-in at " + Backend.server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        // The query is limited to this app's package, so only its own launcher entry matches;
        // first() throws if the manifest declares none.
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).first().activityInfo
        // An activity-alias reports its real class in targetActivity, so that is preferred over
        // the alias name, which Class.forName could not load.
        var intent: Intent? = Intent(Intent.ACTION_MAIN).setClassName(app, launcher.targetActivity ?: launcher.name)
        var n = 0
        // The cap of five keeps two screens that start each other from looping forever.
        while (intent != null && n < 5) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            var next: Intent? = null
            // Each screen gets up to four seconds to start another; the lambda keeps the intent it
            // pops so the next pass can build that screen.
            Backend.waitFor(4000) { next = shadowOf(activity).nextStartedActivity; next != null }
            // ++n numbers the files from 1, so the launcher is saved as 1-<its simple name>.png.
            val png = File("target/screens/${++n}-${cls.simpleName}.png")
            Backend.snapshot(activity, png)
            println("screen $n: ${cls.simpleName} -> $png")
            intent = next
        }
    }
}
