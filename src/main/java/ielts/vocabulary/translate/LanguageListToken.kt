/*
 * Captures the List<LanguageTool> type at runtime so Gson can deserialize JSON arrays into it.
 */
package ielts.vocabulary.translate

import com.google.gson.reflect.TypeToken
import ielts.vocabulary.model.LanguageTool

class LanguageListToken : TypeToken<List<LanguageTool>>()
