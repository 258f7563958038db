package ielts.vocabulary.model

// One quiz question; answers and options are filled in by the quiz (1-based answers, 0 = none).
class QuestionModel(
    _id: Int?,
    val word: String?,
    val meaning: String?,
    val example: String?,
    userAnswer: Int?,
    val isCorrect: Boolean?,
    answer: Int?,
    options: List<String>?
) {
    val id: Int? = _id
    /**
     * A null answer becomes 0 (none). Options past the fourth are ignored; missing ones stay null.
     */
    var answer_user: Int = userAnswer ?: 0
    var answer: Int = answer ?: 0
    var option0: String? = options?.getOrNull(0)
    var option1: String? = options?.getOrNull(1)
    var option2: String? = options?.getOrNull(2)
    var option3: String? = options?.getOrNull(3)
}
