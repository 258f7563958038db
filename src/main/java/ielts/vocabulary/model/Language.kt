package ielts.vocabulary.model

import java.io.Serializable

// code and language hold the same ISO code, e.g. Language("vi", "Vietnamese", "vi").
data class Language(val code: String, val name: String, val language: String) : Serializable
