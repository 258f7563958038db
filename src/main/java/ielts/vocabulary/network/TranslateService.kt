/*
 * Retrofit interface for the proxy. getLanguages fetches any absolute URL and returns the raw
 * response for the caller to parse. translate sends a full target address as the url query of the
 * proxy path.
 */
package ielts.vocabulary.network

import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

// The two calls of the translation proxy.
interface TranslateService {
    @GET
    fun getLanguages(@Url url: String): Observable<Response<ResponseBody>>

    @GET("proxy")
    fun translate(@Query("url") url: String): Observable<JsonObject>
}
