/*
 * Turns an Observable's events into two callbacks. A result with status 303 triggers logoutToMain
 * instead of onSuccess, other results go to onSuccess, and errors reach onErr as text.
 */
package unnamed

import android.app.Activity
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.bean.Bean
import cn.calnolor.memory.tool.ActiivtyStack
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.view.MainActivity
import io.reactivex.rxjava3.observers.DisposableObserver
import org.jetbrains.anko.startActivity

class ResultObserver<T : Bean>(
    private val onSuccess: (T) -> Unit,
    private val onErr: (String) -> Unit,
) : DisposableObserver<T>() {
    override fun onNext(t: T) {
        // A 303 status never reaches onSuccess.
        if (t.status == 303) {
            logoutToMain()
        } else {
            onSuccess.invoke(t)
        }
    }

    override fun onError(e: Throwable?) {
        // A throwable without a message reaches onErr as its own text (its class name).
        onErr.invoke(e?.message ?: e.toString())
    }

    override fun onComplete() {
    }

    // Clears saved data and restarts from MainActivity, only once.
    fun logoutToMain() {
        SPUtils.clearData()
        val currentActivity: Activity? = ActiivtyStack.getScreenManager().topActivity
        // Saved data is cleared before this check, even when the method returns early. The
        // privacyAccepted flag is the guard: once it is true, later calls stop here.
        if (currentActivity == null || MyApp.instanceDelegate.privacyAccepted == true) return
        else {
            MyApp.instanceDelegate.privacyAccepted = true
            // MainActivity is started with the login extra set to true before the stack is
            // cleared.
            currentActivity.startActivity<MainActivity>(MainActivity.loginExtraKey to true)
            ActiivtyStack.getScreenManager().clearAllActivity()
        }
    }
}
