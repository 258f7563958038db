/*
 * Builds a translation API address for one text and sends it as the url parameter of the proxy's
 * translate call through RequestManager. RequestManager runs the call off the main thread. The
 * JSON reply is unpacked to the first translated text and handed to the Callback. Network and
 * parsing errors go to onFailure instead. Subscriptions collect in this request's own
 * CompositeDisposable.
 */
package ielts.vocabulary.database

import com.google.gson.JsonObject
import ielts.vocabulary.network.RequestManager
import ielts.vocabulary.network.ResponseCallback
import io.reactivex.disposables.CompositeDisposable
import java.net.URLEncoder

// One translation through the proxy; the callback is answered on the main thread.
class TranslateRequest(private val source: String, private val target: String, private val q: String) {

    interface Callback {
        fun onSuccess(translatedText: String)
        fun onFailure(error: Throwable)
    }

    private val disposables = CompositeDisposable()

    fun execute(callback: Callback) {
        // q is URL-encoded so spaces and symbols stay inside one query value. Retrofit then
        // encodes the whole address once more as the proxy's url query.
        val url = "https://translation.googleapis.com/language/translate/v2?q=" +
            URLEncoder.encode(q, "UTF-8") + "&source=$source&target=$target&format=html"
        RequestManager.request(
            RequestManager.getService().translate(url), disposables,
            object : ResponseCallback<JsonObject>() {
                // A reply without data.translations[0] throws here, which ends in onError.
                override fun onSuccess(response: JsonObject) {
                    val first = response.getAsJsonObject("data").getAsJsonArray("translations")[0]
                    callback.onSuccess(first.asJsonObject.get("translatedText").asString)
                }

                override fun onError(e: Throwable) {
                    callback.onFailure(e)
                }
            }
        )
    }
}
