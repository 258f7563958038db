package ielts.vocabulary.model

// A language as the translation service lists it; Gson fills it from {"language", "name"}.
class LanguageTool(val language: String, val name: String)
