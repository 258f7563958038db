/*
 * One vocabulary row. is_favorite is a var so a screen can flip it in place; the other columns are
 * fixed. Serializable lets a Word travel as an Intent extra, as NEW_WORD does.
 */
package ielts.vocabulary.model

import java.io.Serializable

data class Word(
    val _id: Int,
    val lesson: Int,
    val word: String,
    val meaning: String,
    val example: String,
    val type: String,
    val pronuns_us: String,
    val pronuns_uk: String,
    val thumb_name: String,
    val audio_us: String,
    val audio_uk: String,
    var is_favorite: Int,
    val is_learned: Int
) : Serializable
