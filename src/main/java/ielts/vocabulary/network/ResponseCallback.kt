/*
 * The two outcomes RequestManager.request delivers, both on the main thread.
 */
package ielts.vocabulary.network

abstract class ResponseCallback<T> {
    abstract fun onSuccess(response: T)

    abstract fun onError(e: Throwable)
}
