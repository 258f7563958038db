package ielts.vocabulary.model

import java.io.Serializable

// The DAO passes the row id as `_id`; screens read it as `id`.
class Lesson(
    _id: Int,
    val name: String,
    val total_word: Int,
    val learned_word: Int,
    val thumb_name: String
) : Serializable {
    /**
     * Only `id` is a property; the `_id` parameter is not kept.
     */
    val id: Int = _id
}
