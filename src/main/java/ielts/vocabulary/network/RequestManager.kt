/*
 * Holds one Retrofit client for the translation proxy and runs its calls. getService builds the
 * client when first needed and caches it together with the base URL it was built for. request
 * subscribes an Observable on the io scheduler and delivers results on the main thread. It adds
 * the subscription to the caller's CompositeDisposable, so the caller can cancel it.
 */
package ielts.vocabulary.network

import ielts.vocabulary.settings.Settings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RequestManager {
    private var service: TranslateService? = null
    private var serviceBaseUrl: String? = null

    // Rebuilt when Settings.proxyBaseUrl changes.
    fun getService(): TranslateService {
        val baseUrl = Settings.proxyBaseUrl
        val current = service
        // The cached service is reused only when it exists and the proxy address is unchanged;
        // otherwise a new client is built below.
        if (current != null && serviceBaseUrl == baseUrl) return current
        // Connect and read each give up after 15 seconds. A timeout reaches callers as a
        // SocketTimeoutException, which AppUtilsHolder.showNetworkError reports with its own
        // message.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        // Gson turns JSON bodies into JsonObject, and the RxJava2 adapter lets the interface
        // return Observable. Retrofit rejects a base URL whose path does not end in a slash.
        val created = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(TranslateService::class.java)
        service = created
        // Stored next to the service so the next call can tell whether the base URL has changed.
        serviceBaseUrl = baseUrl
        return created
    }

    // Runs the call on the io scheduler and answers on the main thread.
    fun <T> request(observable: Observable<T>, disposables: CompositeDisposable, callback: ResponseCallback<T>) {
        disposables.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onSuccess(it) }, { callback.onError(it) })
        )
    }
}
