package cn.calnolor.memory.net

import io.reactivex.rxjava3.observers.DisposableObserver

/**
 * Hands each response to onSuccess and any failure to onErr.
 */
class NetworkObserver<T : Any>(
    private val onSuccess: (T) -> Unit,
    private val onErr: (Throwable) -> Unit,
) : DisposableObserver<T>() {
    override fun onNext(t: T) {
        onSuccess.invoke(t)
    }

    override fun onError(e: Throwable) {
        onErr.invoke(e)
    }

    override fun onComplete() {
    }
}
