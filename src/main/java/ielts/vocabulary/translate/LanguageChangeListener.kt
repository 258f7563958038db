package ielts.vocabulary.translate

import ielts.vocabulary.model.Language

/**
 * Only onLanguageSelected must be implemented; the cancel hook defaults to nothing.
 */
interface LanguageChangeListener {
    fun onLanguageSelected(language: Language)

    // Called when the dialog is cancelled without a pick.
    fun onSettingsLanguageChange() {}
}
