/*
 * Debug logging through android.util.Log, under one fixed app tag unless the caller passes its
 * own.
 */
package ielts.vocabulary.support

import android.util.Log

class LogHelper {
    companion object {
        private const val TAG = "IELTSVocabulary"

        fun log(msg: String) {
            Log.d(TAG, msg)
        }

        fun logWithTag(msg: String, tag: String) {
            Log.d(tag, msg)
        }
    }
}
