/*
 * Turns view requests into network calls and routes each result back through TranslateView.
 * fetchLanguages parses a language list out of a JSON response, while translate delegates to
 * TranslateRequest and wraps the returned text in a Translation.
 */
package ielts.vocabulary.translate

import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import ielts.vocabulary.database.TranslateRequest
import ielts.vocabulary.network.RequestManager
import ielts.vocabulary.network.ResponseCallback
import ielts.vocabulary.model.Translation
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class TranslatePresenter(var translateView: TranslateView) {

    fun fetchLanguages(compositeDisposable: CompositeDisposable, target: String) {
        val url = "proxy?url=https://translation.googleapis.com/language/translate/v2/languages/?target=$target"
        RequestManager.request(
            RequestManager.getService().getLanguages(url), compositeDisposable,
            object : ResponseCallback<Response<ResponseBody>>() {
                override fun onSuccess(response: Response<ResponseBody>) {
                    // Only status 200 is parsed; any other code reports a bare Throwable, which
                    // TranslateFragment shows as a generic server error.
                    if (response.code() == 200) {
                        val json = JSONObject(response.body()!!.string())
                        // Expects the body to hold data.languages as a JSON array, which
                        // LanguageListToken lets Gson turn into List<LanguageTool>.
                        val array = json.getJSONObject("data").getJSONArray("languages")
                        translateView.showLanguages(Gson().fromJson(array.toString(), LanguageListToken().type))
                    } else {
                        translateView.showError(Throwable())
                    }
                }

                override fun onError(e: Throwable) {
                    translateView.showError(e)
                }
            }
        )
    }

    fun translate(q: String, source: String, target: String) {
        // Newlines become <br> so that line breaks survive as HTML; for example, "a\nb" is sent as
        // "a<br>b", and the result is later shown with setHtmlText.
        TranslateRequest(source, target, q.replace("\n", "<br>"))
            .execute(object : TranslateRequest.Callback {
                override fun onSuccess(translatedText: String) {
                    translateView.showTranslation(Translation(translatedText))
                }

                override fun onFailure(error: Throwable) {
                    translateView.showError(error)
                }
            })
    }

}
