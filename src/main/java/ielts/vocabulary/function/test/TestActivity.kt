/*
 * Runs a four-option vocabulary quiz for one lesson. Questions come from VocabularyDao, and the
 * correct word is placed in a random option slot. The quiz is shown one question at a time through
 * a Check/Next button. The fields currentIndex, selectedOption and score carry the quiz state
 * between the click listeners. The QuestionModel objects are shared with QuestionAdapter and
 * changed in place. After the last check, the adapter is switched to show answers and
 * isTestStarted is set, which lets drawer rows open a read-only review through onOptionClick and
 * showQuestionAt. A bottom result dialog shows the score and either finishes the activity or
 * resets everything for another attempt.
 */
package ielts.vocabulary.function.test

import android.animation.ObjectAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.navigation.NavigationView
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseActivity
import ielts.vocabulary.common.customview.CustomTextView
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.support.AppUtilsHolder
import ielts.vocabulary.worddetail.WordDetailFragment
import ielts.vocabulary.model.Language
import ielts.vocabulary.model.Lesson
import ielts.vocabulary.model.QuestionModel
import ielts.vocabulary.translate.TranslateFragment
import kotlinx.android.synthetic.main.activity_test.*
import java.util.Random
import kotlin.math.roundToInt

/**
 * Implements QuestionAdapter.OptionClickListener, so the adapter reports a tapped row's position
 * back through onOptionClick.
 */
class TestActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
    QuestionAdapter.OptionClickListener {

    /**
     * Filled in onCreate from the DAO; each element's options, answer and answer_user are written
     * here and read by the adapter from the same objects.
     */
    private lateinit var questions: ArrayList<QuestionModel>
    private var language: Language? = null
    private var currentIndex = 0
    /**
     * 0 means nothing is chosen yet; 1 to 4 stand for option0 to option3, the same 1-based
     * encoding used by QuestionModel.answer.
     */
    private var selectedOption = 0
    private var score = 0
    private var lesson: Lesson? = null
    private lateinit var questionAdapter: QuestionAdapter
    /**
     * Becomes true only once the last question has been checked; until then onOptionClick refuses
     * to open questions for review.
     */
    private var isTestStarted: Boolean = false
    /**
     * 0 shows the meaning as the prompt; any other value shows the example sentence, with the word
     * blanked out during the quiz.
     */
    private var displayType: Int = 0
    private var questionDb: VocabularyDao? = null

    override fun getLayoutResId() = R.layout.activity_test

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        rvQuestion.layoutManager = LinearLayoutManager(this)
        rvQuestion.setHasFixedSize(true)
        rvQuestion.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))

        language = preferences.targetLanguage
        // The lesson and the TYPE extra come from the starting intent; TYPE falls back to 0, the
        // meaning mode.
        lesson = intent.getSerializableExtra("LESSON") as Lesson?
        displayType = intent.getIntExtra("TYPE", 0)

        // With no lesson, nothing is loaded or shown and only the banner ad is requested.
        if (lesson != null) {
            title = if (displayType == 0) "Meaning: ${lesson!!.name}" else "Sentence: ${lesson!!.name}"
            questionDb = VocabularyDao(this)
            val list = questionDb!!.getQuizQuestions(lesson!!.id)
            if (list != null) {
                this.questions = list
                // gen random
                for (question in questions) {
                    // Indexes 0 to 2 are read below, so each word needs at least three wrong
                    // options from the DAO.
                    val wrong = questionDb!!.getWrongOptions(question.word!!)
                    // The roll is 0-based but answer is stored 1-based: a roll of 2 puts the word
                    // in option2 and sets answer to 3, while the three wrong words keep their
                    // order in the other slots.
                    when (randomIndex()) {
                        0 -> {
                            question.option0 = question.word!!
                            question.option1 = wrong[0]
                            question.option2 = wrong[1]
                            question.option3 = wrong[2]
                            question.answer = 1
                        }
                        1 -> {
                            question.option0 = wrong[0]
                            question.option1 = question.word!!
                            question.option2 = wrong[1]
                            question.option3 = wrong[2]
                            question.answer = 2
                        }
                        2 -> {

                            question.option0 = wrong[0]
                            question.option1 = wrong[1]
                            question.option2 = question.word!!
                            question.option3 = wrong[2]
                            question.answer = 3
                        }
                        3 -> {
                            question.option0 = wrong[0]
                            question.option1 = wrong[1]
                            question.option2 = wrong[2]
                            question.option3 = question.word!!
                            question.answer = 4
                        }
                    }
                }
            }
            setupRecyclerView()
            showCurrentQuestion()
        }
        AppUtilsHolder.loadBannerAd(this, adView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.question, menu)
        return true
    }

    /**
     * action_open_list toggles the question-list drawer and action_translate opens
     * TranslateFragment; anything else, such as the up button, goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.action_open_list -> {
                toggleDrawer()
                return true
            }
            R.id.action_translate -> {
                val dialogFragment = TranslateFragment()
                dialogFragment.show(supportFragmentManager, "translateDialogFragment")
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Creates a new Random on each call and returns 0, 1, 2 or 3.
     */
    private fun randomIndex(): Int {
        val random = Random()
        return random.nextInt(4)
    }

    /**
     * Any drawer menu item only closes the left drawer; returning true marks the selection as
     * handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawer_layout.closeDrawer(Gravity.LEFT)
        return true
    }

    private fun setupRecyclerView() {
        questionAdapter = QuestionAdapter(questions, this)
        rvQuestion.adapter = questionAdapter
        showCurrentQuestion()
    }

    /**
     * Renders questions[currentIndex] only while the index is in range. It resets the per-question
     * UI: options are enabled, the result text is cleared, selectedOption goes back to 0, and
     * Check stays disabled until an option is tapped. Calling setupClickListeners again puts back
     * btnCheck's check handler, which checkAnswer replaces with Next or Show Result.
     */
    private fun showCurrentQuestion() {
        if (currentIndex <= questions.size - 1) {
            supportActionBar!!.title = "Question ${currentIndex + 1}/${questions.size}"
            if (displayType == 0) {
                tvQuestion.text = questions[currentIndex].meaning
            } else {
                tvQuestion.text = blankWord(questions[currentIndex].example)
            }

            tvOption0.text = questions[currentIndex].option0
            tvOption1.text = questions[currentIndex].option1
            tvOption2.text = questions[currentIndex].option2
            tvOption3.text = questions[currentIndex].option3

            option0.isEnabled = true
            option1.isEnabled = true
            option2.isEnabled = true
            option3.isEnabled = true

            tvScores.text = ""
            selectedOption = 0
            btnCheck.isEnabled = false
            btnCheck.text = "Check"
            btnCheck.setBackgroundResource(R.drawable.bg_button_disable)
            resetOptionBackgrounds()

            setupClickListeners()
        }
        // Runs when the eleventh question (index 10) is reached.
        if (currentIndex == 10) {
            showAdsFull(2)
        }
    }

    /**
     * Tries an exact-case replacement first. Failing that, it lowercases the whole sentence,
     * replaces the word, and re-capitalises the first character unless the blank starts the
     * sentence. For example, "They Abandon it" with word "abandon" becomes "they ________ it" and
     * then "They ________ it". Other capitals in that sentence stay lowercased. A null example is
     * returned unchanged.
     */
    private fun blankWord(example: String?): String? {
        var result = example
        if (example != null) {
            if (example.contains(questions[currentIndex].word!!)) {
                result = example.replace(questions[currentIndex].word!!, "________")
            } else {
                if (example.lowercase()
                        .contains(questions[currentIndex].word!!.lowercase())
                ) {
                    result = example.lowercase()
                        .replace(questions[currentIndex].word!!.lowercase(), "________")

                    // result contains the blank at this point, so it is never empty and
                    // substring(0, 1) has a character to read.
                    val str1 = result.substring(0, 1)
                    if (!str1.contains("_")) {
                        val str2 = result.substring(0, 1).uppercase()
                        result = str2 + result.substring(1, result.length)
                    }
                }
            }
        }
        return result
    }

    private fun setupClickListeners() {
        // Each option listener records its 1-based slot, clears the earlier highlight, highlights
        // itself and enables Check. The four listeners differ only in slot and view.
        option0.setOnClickListener {
            selectedOption = 1
            resetOptionBackgrounds()
            option0.setBackgroundResource(R.drawable.bg_option_select)
            btnCheck.setBackgroundResource(R.drawable.bg_button)
            btnCheck.isEnabled = true
            tvScores.text = ""
        }

        option1.setOnClickListener {
            selectedOption = 2
            resetOptionBackgrounds()
            option1.setBackgroundResource(R.drawable.bg_option_select)
            btnCheck.setBackgroundResource(R.drawable.bg_button)
            btnCheck.isEnabled = true
            tvScores.text = ""
        }

        option2.setOnClickListener {
            selectedOption = 3
            resetOptionBackgrounds()
            option2.setBackgroundResource(R.drawable.bg_option_select)
            btnCheck.setBackgroundResource(R.drawable.bg_button)
            btnCheck.isEnabled = true
            tvScores.text = ""
        }

        option3.setOnClickListener {
            selectedOption = 4
            resetOptionBackgrounds()
            option3.setBackgroundResource(R.drawable.bg_option_select)
            btnCheck.setBackgroundResource(R.drawable.bg_button)
            btnCheck.isEnabled = true
            tvScores.text = ""

        }

        // selectedOption and currentIndex are read when the click happens, not when the listener
        // is set.
        btnCheck.setOnClickListener {
            checkAnswer(selectedOption, questions[currentIndex])
        }

        // Copies only after an answer has been checked, since the result text is cleared for each
        // new question.
        tvScores.setOnClickListener {
            if (tvScores.text.toString().isNotEmpty()) {
                Toast.makeText(this, "Copy Results to clipboard!", Toast.LENGTH_SHORT).show()
                AppUtilsHolder.copyToClipboard(this, tvScores.text.toString())
            }
        }
        tvQuestion.setOnClickListener {
            Toast.makeText(this, "Copy Question to clipboard!", Toast.LENGTH_SHORT).show()
            AppUtilsHolder.copyToClipboard(this, tvQuestion.text.toString())
        }

        // Opens word details for the current question and does nothing when its id is null;
        // showQuestionAt replaces this listener with one bound to the question under review.
        tvExplain.setOnClickListener {
            if (questions[currentIndex].id != null) {
                val wordDetailDialog = WordDetailFragment.newInstance(
                    questions[currentIndex].id!!
                )
                wordDetailDialog.show(supportFragmentManager, "translateDialogFragment")
            }
        }
    }

    /**
     * Also hides tvExplain, so choosing another option hides the explain link along with the
     * highlight.
     */
    private fun resetOptionBackgrounds() {
        tvExplain.visibility = View.GONE
        option0.setBackgroundResource(R.drawable.bg_option)
        option1.setBackgroundResource(R.drawable.bg_option)
        option2.setBackgroundResource(R.drawable.bg_option)
        option3.setBackgroundResource(R.drawable.bg_option)
    }

    /**
     * Disables all options so the answer cannot change after checking. It then records the choice
     * in answer_user and refreshes that adapter row, so the drawer list shows it. The checked slot
     * is compared with the 1-based question.answer.
     */
    private fun checkAnswer(option: Int, question: QuestionModel) {
        option0.isEnabled = false
        option1.isEnabled = false
        option2.isEnabled = false
        option3.isEnabled = false

        questions[currentIndex].answer_user = selectedOption
        questionAdapter.notifyItemChanged(currentIndex)

        if (option == question.answer) {
            score++
            showFeedback("O", ContextCompat.getColor(this, R.color.orange))
            tvScores.text = getStringById(R.string.correct)
            if (displayType == 0) {
                tvScores.text =
                    getStringById(R.string.correct) + "\nExample:\n" + questions[currentIndex].example
            } else {
                tvScores.text =
                    getStringById(R.string.correct) + "\nMeaning:\n" + questions[currentIndex].meaning
            }

            // The correct-answer text is black in light mode and white in dark mode; the
            // wrong-answer branch uses red in light mode instead.
            if (!preferences.isDarkModeEnabled) tvScores.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_black
                )
            ) else tvScores.setTextColor(ContextCompat.getColor(this, R.color.color_white))

            // Posted so the scroll runs after the new, longer text has been laid out.
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
            tvExplain.visibility = View.VISIBLE
        } else {
            // A wrong answer shows a red X; the explain link stays hidden and no example or
            // meaning is revealed.
            showFeedback("X", ContextCompat.getColor(this, R.color.color_red))
            if (!preferences.isDarkModeEnabled) tvScores.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_red
                )
            ) else tvScores.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            tvScores.text = getStringById(R.string.incorrect)
            tvExplain.visibility = View.GONE
        }

        // Checks whether another question follows. With 20 questions, index 18 gives 19 <= 19, so
        // the button becomes Next; index 19 gives 20 > 19, so the test ends.
        if (currentIndex + 1 <= questions.size - 1) {
            btnCheck.setBackgroundResource(R.drawable.bg_button_org)
            btnCheck.text = "Next"
            // This replaces the check listener; the showCurrentQuestion call then restores it
            // through setupClickListeners after moving on.
            btnCheck.setOnClickListener {
                currentIndex++
                showCurrentQuestion()
            }
        } else {
            // End of test: the drawer opens, the adapter starts showing answers, and isTestStarted
            // allows review from the list.
            toggleDrawer()
            showAdsFull()
            questionAdapter.setShowAnswers(true)
            isTestStarted = true
            btnCheck.text = "Show Result"
            btnCheck.setBackgroundResource(R.drawable.bg_button_green)
            btnCheck.setOnClickListener {
                showResultDialog()
            }
        }
    }

    private fun toggleDrawer() {
        if (drawer_layout.isDrawerOpen(Gravity.LEFT))
            drawer_layout.closeDrawer(Gravity.LEFT)
        else drawer_layout.openDrawer(Gravity.LEFT)
    }

    /**
     * The fade-in runs for 700 ms from alpha 0.3, and a 500 ms fade-out is posted for 650 ms
     * later. The two animations overlap briefly, and the view stays VISIBLE at alpha 0 afterwards.
     */
    private fun showFeedback(message: String, color: Int) {
        tvFeedback.text = message
        tvFeedback.setTextColor(color)
        tvFeedback.visibility = View.VISIBLE

        val fadeIn = ObjectAnimator.ofFloat(tvFeedback, "alpha", 0.3f, 1f)
        fadeIn.duration = 700
        fadeIn.start()

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            val fadeOut = ObjectAnimator.ofFloat(tvFeedback, "alpha", 1f, 0f)
            fadeOut.duration = 500
            fadeOut.start()
        }, 650)
    }

    /**
     * Read-only review of one question from the drawer. Options stay disabled, the correct slot is
     * highlighted rather than the user's choice, and the example sentence is shown without
     * blanking.
     */
    private fun showQuestionAt(index: Int) {
        val question = questions[index]
        supportActionBar!!.title = "Question ${index + 1}"

        tvScores.text = ""

        resetOptionBackgrounds()
        option0.isEnabled = false
        option1.isEnabled = false
        option2.isEnabled = false
        option3.isEnabled = false

        if (displayType == 0) {
            tvQuestion.text = question.meaning
        } else {
            tvQuestion.text = question.example
        }

        tvOption0.text = question.option0
        tvOption1.text = question.option1
        tvOption2.text = question.option2
        tvOption3.text = question.option3


        // answer
        when (question.answer) {
            // Maps the 1-based answer back to its view: 1 is option0 and 4 is option3.
            1 -> option0.setBackgroundResource(R.drawable.bg_option_select)
            2 -> option1.setBackgroundResource(R.drawable.bg_option_select)
            3 -> option2.setBackgroundResource(R.drawable.bg_option_select)
            4 -> option3.setBackgroundResource(R.drawable.bg_option_select)
        }
        scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        // Uses the stored answer_user, so a question never checked (answer_user 0) is shown as
        // incorrect.
        if (question.answer == question.answer_user) {

            if (displayType == 0) {
                tvScores.text =
                    getStringById(R.string.correct) + "\nExample:\n" + question.example
            } else {
                tvScores.text =
                    getStringById(R.string.correct) + "\nMeaning:\n" + question.meaning
            }
            if (!preferences.isDarkModeEnabled) tvScores.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_black
                )
            ) else tvScores.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
            tvExplain.visibility = View.VISIBLE
            // Rebinds the explain link to the reviewed question, replacing the listener from
            // setupClickListeners that used currentIndex.
            tvExplain.setOnClickListener {
                if (question.id != null) {
                    val wordDetailDialog = WordDetailFragment.newInstance(
                        question.id!!
                    )
                    wordDetailDialog.show(supportFragmentManager, "translateDialogFragment")
                }
            }
        } else {
            tvExplain.visibility = View.GONE
            if (!preferences.isDarkModeEnabled) tvScores.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_red
                )
            ) else tvScores.setTextColor(ContextCompat.getColor(this, R.color.color_white))
            tvScores.text = getStringById(R.string.incorrect)
        }
    }

    /**
     * Builds a bottom-anchored, untitled dialog with a transparent background and the score
     * summary, stretched to full width before showing.
     */
    private fun showResultDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_result_test)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)

        val tvTotal: CustomTextView = dialog.findViewById(R.id.tv_total_question)
        val tvCorrect: CustomTextView = dialog.findViewById(R.id.tv_score)
        val tvTestName: CustomTextView = dialog.findViewById(R.id.tv_test_name)
        val tvCaculator: CustomTextView = dialog.findViewById(R.id.btn_caculator)
        val btnClose: CustomTextView = dialog.findViewById(R.id.btn_close)
        val btnTryAgain: CustomTextView = dialog.findViewById(R.id.btn_try_again)

        // Closing the dialog also finishes the activity.
        btnClose.setOnClickListener {
            dialog.dismiss()
            finish()
        }

        // Resets every counter and the stored answers, hides answers in the adapter, and shows the
        // first question again. That also rebinds btnCheck to checking, because it still shows
        // Show Result from the last check.
        btnTryAgain.setOnClickListener {
            currentIndex = 0
            score = 0
            selectedOption = 0
            isTestStarted = false
            tvScores.text = ""
            resetAnswers()
            questionAdapter.setShowAnswers(false)
            questionAdapter.notifyDataSetChanged()
            showCurrentQuestion()
            dialog.dismiss()
        }


        tvTestName.text = lesson!!.name
        tvCorrect.text = score.toString()
        tvTotal.text = questions.size.toString()
        // Converting to float avoids integer division: 7 of 20 gives 0.35 * 100 = 35, and 2 of 3
        // gives 66.67, which rounds to 67.
        val percent = (score.toFloat() / questions.size) * 100
        val percentage = percent.roundToInt()
        tvCaculator.text = score.toString() + "/" + questions.size + "  ($percentage%)"

        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.show()

    }

    /**
     * Clears every recorded choice back to 0, the "not answered" value that showQuestionAt treats
     * as incorrect.
     */
    private fun resetAnswers() {
        for (i in 0 until questions.size) {
            questions[i].answer_user = 0
        }
        questionAdapter.notifyDataSetChanged()
    }

    /**
     * Drawer rows open the review only after the test has ended; before that a tip toast is shown.
     */
    override fun onOptionClick(position: Int) {
        if (isTestStarted) {
            drawer_layout.closeDrawer(Gravity.LEFT)
            showQuestionAt(position)
        } else {
            val msg = "Tip: Review your answer when finish all question!!"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

}
