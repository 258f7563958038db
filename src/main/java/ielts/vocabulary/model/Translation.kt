/*
 * Holds one translated string, shaped like an entry of the translations array that
 * TranslateRequest reads.
 */
package ielts.vocabulary.model

class Translation(val translatedText: String)
