/*
 * Holds shared string keys, names and a few mutable values in a companion object, so they are
 * reached as Settings members without an instance. Every writer changes one process-wide copy.
 */
package ielts.vocabulary.settings

class Settings {
    companion object {
        /**
         * wordTypeKey and typeKey hold the same text, so either one names the same entry.
         */
        val wordTypeKey = "type"

        val PACKAGE_NAME = "ielts.vocabulary"

        /**
         * lessonIndex and enabled are var, so any code may change them; they start at 0 and false
         * in each new process.
         */
        var lessonIndex = 0

        var enabled = false

        val appName = "IELTSVocabulary"

        var apiToken = "YOUR_API_TOKEN"

        val typeKey: String = "type"

        val langKey: String = "lang"

        val academicKey: String = "academic"

        val generalKey: String = "general"

        val favoriteKey: String = "favorite"

        val levelKey: String = "level"

        val lessonKey: String = "lesson"

        val nextLessonKey: String = "next_lesson"

        val offsetKey: String = "offset"

        val sentenceTestKey: String = "sentence_test"

        val channelId: String = "word_reminder"

        val channelName: String = "Word reminder"

        /**
         * Base URL of the translation proxy; runs and tests point it at this machine.
         */
        var proxyBaseUrl: String = "http://localhost:8765/"

    }
}
