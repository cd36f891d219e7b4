/*
 * Rx error handler that discards every Throwable passed to it.
 */
package cn.calnolor.memory.view

import io.reactivex.rxjava3.functions.Consumer

object EmptyErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // errors are ignored
    }
}
