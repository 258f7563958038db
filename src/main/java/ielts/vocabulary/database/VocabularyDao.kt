/*
 * Reads and writes the lesson and words tables of the database that DatabaseHelper opens once per
 * DAO instance. Every read runs a raw SQL query and walks the cursor from its first row. Each row
 * is mapped by column position into a Lesson, Word or QuestionModel, and the result is logged and
 * the cursor closed before returning. Several reads order by RANDOM(), so repeated calls give
 * different rows, capped by LIMIT. Writes use ContentValues with insert and update on the same
 * handle.
 */
package ielts.vocabulary.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import ielts.vocabulary.model.Lesson
import ielts.vocabulary.model.QuestionModel
import ielts.vocabulary.model.Word
import ielts.vocabulary.support.LogHelper

import java.util.ArrayList

class VocabularyDao(context: Context) {

    private var databaseHelper: DatabaseHelper = DatabaseHelper(context)
    /**
     * Constructing the DAO opens the database at once, so the first DAO built on a fresh install
     * also copies the bundled file from assets before any query runs.
     */
    private var database: SQLiteDatabase = databaseHelper.openDatabase()

    companion object {

    }

    /**
     * Returns every lesson row in the order the query yields them; an empty table gives an empty
     * list because moveToFirst is false and the loop never runs.
     */
    fun getAllLessons () : ArrayList<Lesson>{

        val lessonsList = ArrayList<Lesson>()

        val selectQuery = "SELECT * FROM `lesson`"

        val cursor: Cursor = database.rawQuery(selectQuery, null)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Indexes 0 to 4 follow the column order of SELECT *, so reordering or inserting
                // columns ahead of these in the lesson table would shift every field read here.
                val id: Int = cursor.getInt(0)
                val name: String = cursor.getString(1)
                val totalWord: Int = cursor.getInt(2)
                val learnedWord: Int = cursor.getInt(3)
                val thumbName: String = cursor.getString(4)

                val lesson = Lesson(_id = id, name = name, total_word = totalWord, learned_word = learnedWord, thumb_name = thumbName)

                lessonsList.add(lesson)
            } while (cursor.moveToNext())
        }
        LogHelper.logWithTag("Query", lessonsList.toString())
        cursor.close()

        return lessonsList
    }

    /**
     * Builds a Word for each row whose lesson column equals lessonId; an id that matches no row
     * yields an empty list.
     */
    fun getWordsByLesson (lessonId: Int): ArrayList<Word>{

        val selectQuery = "SELECT * FROM `words` where lesson == $lessonId"

        val wordList = ArrayList<Word>()

        val cursor: Cursor = database.rawQuery(selectQuery, null)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Word rows are read by positions 0 to 12 in the same order in getWordsByLesson,
                // searchWords, getFavoriteWords, getRandomWord and getWordById, so any change to
                // the words columns must be mirrored in all five of these copies.
                val id: Int = cursor.getInt(0)
                val lesson: Int = cursor.getInt(1)
                val word1: String = cursor.getString(2)
                val meaning: String = cursor.getString(3)
                val example: String = cursor.getString(4)
                val type: String = cursor.getString(5)
                val pronunsUs: String = cursor.getString(6)
                val pronunsUk: String = cursor.getString(7)
                val thumbName: String = cursor.getString(8)
                val audioUs: String = cursor.getString(9)
                val audioUk: String = cursor.getString(10)
                val is_favorite: Int = cursor.getInt(11)
                val is_learned: Int = cursor.getInt(12)

                val word = Word(_id = id, lesson = lesson, word = word1, meaning = meaning, example = example, type = type, pronuns_us = pronunsUs, pronuns_uk = pronunsUk, thumb_name = thumbName, audio_us = audioUs, audio_uk = audioUk, is_favorite = is_favorite, is_learned = is_learned)

                wordList.add(word)
            } while (cursor.moveToNext())
        }
        LogHelper.logWithTag("Query", wordList.toString())
        cursor.close()

        return wordList
    }

    /**
     * Runs a prefix search. The keyword gets a trailing % and is bound as an argument, so "ab"
     * becomes "ab%" and matches "abandon" or "able" but not "lab". SQLite LIKE ignores ASCII case,
     * and an empty keyword becomes "%", which matches every word.
     */
    fun searchWords(keyWord : String): ArrayList<Word> {

        var selectQuery = "SELECT * FROM `words` where word LIKE ?"
        var selectionArgs: Array<String>? = arrayOf("$keyWord%")

        // The exact text RANDOM@ switches to up to 500 words in random order; selectionArgs
        // becomes null because that query has no ? placeholder to bind.
        if (keyWord == "RANDOM@"){
            selectQuery = "SELECT * FROM `words` ORDER BY RANDOM() LIMIT 500"
            selectionArgs = null
        }

        val wordList = ArrayList<Word>()

        val cursor: Cursor = database.rawQuery(selectQuery, selectionArgs)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                val id: Int = cursor.getInt(0)
                val lesson: Int = cursor.getInt(1)
                val word1: String = cursor.getString(2)
                val meaning: String = cursor.getString(3)
                val example: String = cursor.getString(4)
                val type: String = cursor.getString(5)
                val pronunsUs: String = cursor.getString(6)
                val pronunsUk: String = cursor.getString(7)
                val thumbName: String = cursor.getString(8)
                val audioUs: String = cursor.getString(9)
                val audioUk: String = cursor.getString(10)
                val is_favorite: Int = cursor.getInt(11)
                val is_learned: Int = cursor.getInt(12)

                val word = Word(_id = id, lesson = lesson, word = word1, meaning = meaning, example = example, type = type, pronuns_us = pronunsUs, pronuns_uk = pronunsUk, thumb_name = thumbName, audio_us = audioUs, audio_uk = audioUk, is_favorite = is_favorite, is_learned = is_learned)

                wordList.add(word)
            } while (cursor.moveToNext())
        }
        LogHelper.logWithTag("Query", wordList.toString())
        cursor.close()

        return wordList
    }

    /**
     * Returns only rows whose is_favorite is exactly 1, so updateFavorite must be given 1, not
     * some other nonzero value, for a word to appear here.
     */
    fun getFavoriteWords(): ArrayList<Word> {

        val wordList = ArrayList<Word>()

        val selectQuery = "SELECT * FROM `words` where is_favorite = 1"

        val cursor: Cursor = database.rawQuery(selectQuery, null)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                val id: Int = cursor.getInt(0)
                val lesson: Int = cursor.getInt(1)
                val word1: String = cursor.getString(2)
                val meaning: String = cursor.getString(3)
                val example: String = cursor.getString(4)
                val type: String = cursor.getString(5)
                val pronunsUs: String = cursor.getString(6)
                val pronunsUk: String = cursor.getString(7)
                val thumb_name: String = cursor.getString(8)
                val audioUs: String = cursor.getString(9)
                val audioUk: String = cursor.getString(10)
                val isFavorite: Int = cursor.getInt(11)
                val isLearned: Int = cursor.getInt(12)

                val word = Word(_id = id, lesson = lesson, word = word1, meaning = meaning, example = example, type = type, pronuns_us = pronunsUs, pronuns_uk = pronunsUk, thumb_name = thumb_name, audio_us = audioUs, audio_uk = audioUk, is_favorite = isFavorite, is_learned = isLearned)

                wordList.add(word)
            } while (cursor.moveToNext())
        }
        LogHelper.logWithTag("Query", wordList.toString())
        cursor.close()

        return wordList
    }

    /**
     * Picks up to 15 words of one lesson in random order; fewer rows come back when the lesson
     * holds fewer words, and none for an unknown lesson.
     */
    fun getQuizQuestions(lessonId: Int): ArrayList<QuestionModel> {

        val selectRandomWord = "select DISTINCT _id , word , meaning, example from `words` where lesson = $lessonId ORDER BY RANDOM() LIMIT 15 "

        val cursor: Cursor = database.rawQuery(selectRandomWord, null)

        val wordList = ArrayList<QuestionModel>()

        if (cursor.moveToFirst()) {
            do {
                val id: Int = cursor.getInt(0)
                val word = cursor.getString(1)
                val meaning = cursor.getString(2)
                val example = cursor.getString(3)

                // Only the word fields are filled from the row; userAnswer, isCorrect, answer and
                // options start null and are left for the caller to set.
                val question = QuestionModel(
                    _id = id,
                    word = word,
                    meaning = meaning,
                    example = example,
                    userAnswer = null,
                    isCorrect = null,
                    answer = null,
                    options = null
                )

                wordList.add(question)
            } while (cursor.moveToNext())
        }
        LogHelper.logWithTag("Query", wordList.toString())
        cursor.close()
        return wordList

    }


    /**
     * Get random word.
     */
    fun getRandomWord(): Word? {
        // Returns one row chosen by RANDOM(), or null when the words table is empty, since
        // moveToFirst then fails and word keeps its initial null.
        val selectRandomWord = "select *from `words` ORDER BY RANDOM() LIMIT 1"

        val cursor: Cursor = database.rawQuery(selectRandomWord, null)

        var word: Word? = null
        if (cursor.moveToFirst()) {
            val id: Int = cursor.getInt(0)
            val lesson: Int = cursor.getInt(1)
            val word1: String = cursor.getString(2)
            val meaning: String = cursor.getString(3)
            val example: String = cursor.getString(4)
            val type: String = cursor.getString(5)
            val pronunsUs: String = cursor.getString(6)
            val pronunsUk: String = cursor.getString(7)
            val thumbName: String = cursor.getString(8)
            val audioUs: String = cursor.getString(9)
            val audioUk: String = cursor.getString(10)
            val is_favorite: Int = cursor.getInt(11)
            val is_learned: Int = cursor.getInt(12)

            word = Word(_id = id, lesson = lesson, word = word1, meaning = meaning, example = example, type = type, pronuns_us = pronunsUs, pronuns_uk = pronunsUk, thumb_name = thumbName, audio_us = audioUs, audio_uk = audioUk, is_favorite = is_favorite, is_learned = is_learned)

        }

        cursor.close()
        return word
    }

    /**
     * Returns up to 3 random words that do not contain the answer anywhere, because the bound
     * pattern wraps it in %. For answer "act", the rows "act", "react" and "action" are all
     * excluded. Fewer than 3 come back if too few words qualify.
     */
    fun getWrongOptions(answer : String) : ArrayList<String> {

        val selectWrongSelection = "SELECT word FROM `words` where word NOT LIKE ? ORDER BY RANDOM() LIMIT 3"

        val cursor: Cursor = database.rawQuery(selectWrongSelection, arrayOf("%$answer%"))

        val wrongOptions = ArrayList<String>()

        if (cursor.moveToFirst()) {
            do {
                val option = cursor.getString(0)
                wrongOptions.add(option)

            } while (cursor.moveToNext())
        }

        LogHelper.log(wrongOptions.toString())
        cursor.close()

        return wrongOptions
    }

    /**
     * Looks up one word by its _id. When no row matches, null is returned and the log prints the
     * text null, since toString on a null Kotlin reference does not throw.
     */
    fun getWordById(wordId: Int) : Word? {

        val selecWordQuery = "SELECT * FROM `words` where _id = $wordId"
        val cursor: Cursor = database.rawQuery(selecWordQuery, null)
        var word: Word? = null;
        if (cursor.moveToFirst()) {
            val id: Int = cursor.getInt(0)
            val lesson: Int = cursor.getInt(1)
            val word1: String = cursor.getString(2)
            val meaning: String = cursor.getString(3)
            val example: String = cursor.getString(4)
            val type: String = cursor.getString(5)
            val pronunsUs: String = cursor.getString(6)
            val pronunsUk: String = cursor.getString(7)
            val thumbName: String = cursor.getString(8)
            val audioUs: String = cursor.getString(9)
            val audioUk: String = cursor.getString(10)
            val is_favorite: Int = cursor.getInt(11)
            val is_learned: Int = cursor.getInt(12)
            word = Word(_id = id, lesson = lesson, word = word1, meaning = meaning, example = example, type = type, pronuns_us = pronunsUs, pronuns_uk = pronunsUk, thumb_name = thumbName, audio_us = audioUs, audio_uk = audioUk, is_favorite = is_favorite, is_learned = is_learned)

        }

        LogHelper.logWithTag("Query", word.toString())
        cursor.close()

        return word
    }

    /**
     * The lesson _id is not put, so the database assigns it; the row id (or -1 on error) that
     * insert returns is not passed back to the caller.
     */
    fun insertLesson(lesson: Lesson) {
        val values = ContentValues()

        values.put("name", lesson.name)
        values.put("total_word", lesson.total_word)
        values.put("learned_word", lesson.learned_word)
        values.put("thumb_name", lesson.thumb_name)

        database.insert("lesson", "", values)
    }

    /**
     * Column names here differ from the Word property names, for example type goes to type_word
     * and pronuns_us to pronun_us. _id, is_favorite and is_learned are not put, so the table
     * supplies them.
     */
    fun insertWord(word: Word) {
        val values = ContentValues()

        values.put("lesson", word.lesson)
        values.put("word", word.word)
        values.put("meaning", word.meaning)
        values.put("example", word.example)
        values.put("type_word", word.type)
        values.put("pronun_us", word.pronuns_us)
        values.put("pronun_uk", word.pronuns_uk)
        values.put("thumb_name", word.thumb_name)
        values.put("audio_us", word.audio_us)
        values.put("audio_uk", word.audio_uk)

        database.insert("words", "", values)
    }

    /**
     * Sets is_favorite for one word. An id with no row changes nothing and raises no error, and
     * the count of changed rows that update returns is not passed back.
     */
    fun updateFavorite(wordId: Int, isFavorite: Int) {
        val values = ContentValues()
        values.put("is_favorite", isFavorite)
        database.update("words", values, "_id = $wordId", null)
    }

}
