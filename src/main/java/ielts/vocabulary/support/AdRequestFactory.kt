/*
 * Builds a plain AdRequest for banner loads, with no extras set.
 */
package ielts.vocabulary.support

import com.google.android.gms.ads.AdRequest

object AdRequestFactory {
    fun createAdRequest(): AdRequest = AdRequest.Builder().build()
}
