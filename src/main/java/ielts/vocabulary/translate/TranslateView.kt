/*
 * Callbacks the presenter uses to return translations, errors and language lists; showLanguages
 * defaults to doing nothing.
 */
package ielts.vocabulary.translate

import ielts.vocabulary.model.LanguageTool
import ielts.vocabulary.model.Translation

interface TranslateView {
    fun showTranslation(translation: Translation)

    fun showError(throwable: Throwable)

    fun showLanguages(languages: List<LanguageTool>) {
    }
}
