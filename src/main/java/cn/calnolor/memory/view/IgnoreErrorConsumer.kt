/*
 * RxJava error handler that accepts each Throwable and does nothing.
 */
package cn.calnolor.memory.view

import io.reactivex.rxjava3.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }
}
