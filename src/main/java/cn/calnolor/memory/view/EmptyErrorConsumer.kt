package cn.calnolor.memory.view

import i.a.a.f.g_2

/**
 * Swallows every Throwable passed in, so failures end silently.
 */
object EmptyErrorConsumer : g_2<Throwable> {
    override fun accept(t: Throwable?) {
        // errors are ignored
    }
}
