/*
 * Robolectric tests for the lesson flow: the category list, a lesson's word pages, the test-type
 * dialog and both quiz modes. Expectations come from what VocabularyDao returns, e.g. three
 * lessons of eight words each. answer finds the asked word by matching the question against each
 * word's meaning or blanked example, then taps a right or wrong option. next presses the check
 * button, which also acts as Next and Show Result.
 */
package ielts.vocabulary

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import ielts.vocabulary.advanced.R
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.function.category.CategoryFragment
import ielts.vocabulary.function.category.ListWordActivity
import ielts.vocabulary.function.test.TestActivity
import ielts.vocabulary.model.Lesson
import ielts.vocabulary.support.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CategoryQuizTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The DAO is built on first use.
     */
    private val dao by lazy { VocabularyDao(ctx) }
    private val options = listOf(R.id.option0, R.id.option1, R.id.option2, R.id.option3)
    private val optionTexts = listOf(R.id.tvOption0, R.id.tvOption1, R.id.tvOption2, R.id.tvOption3)
    /**
     * Sentence questions show the example with the word replaced by this blank.
     */
    private val blank = "________"
    /**
     * The toast shown when a question row is tapped before the quiz ends.
     */
    private val tip = "Tip: Review your answer when finish all question!!"

    private fun idle() = shadowOf(getMainLooper()).idle()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    /**
     * Throws if the row is not laid out, since findViewHolderForAdapterPosition then returns null.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /** Opens the test-type dialog, taps one choice and returns the started quiz intent. */
    private fun pickType(host: Activity, button: Int, open: () -> Unit): Intent {
        // open() raises the dialog. Both calls idle the looper, so the click handler and the
        // launch it posts have run.
        open(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(button).performClick(); idle()
        // Picking a choice must close the dialog as the quiz starts.
        assertFalse(dialog.isShowing)
        return shadowOf(host).nextStartedActivity
    }

    private fun assertQuiz(intent: Intent, lessonId: Int, type: Int) {
        assertEquals(TestActivity::class.java.name, intent.component!!.className)
        // The quiz gets the whole Lesson as a Serializable extra and the mode as TYPE: 0 for
        // meaning, 1 for sentence.
        assertEquals(lessonId, (intent.getSerializableExtra("LESSON") as Lesson).id)
        assertEquals(type, intent.getIntExtra("TYPE", -1))
    }

    private fun menuItem(a: Activity, id: Int): MenuItem {
        // Fills a throwaway menu from the activity's own onCreateOptionsMenu, to get real
        // MenuItems without a toolbar.
        val menu = PopupMenu(a, a.window.decorView).menu
        a.onCreateOptionsMenu(menu)
        return menu.findItem(id)
    }

    @Test
    fun categoryListsLessonsRowOpensPagesAndTestButtonOpensQuiz() {
        AppPreferences(ctx).setFirstSetupDone()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_category, 0)
        idle()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val rows = (0 until rv.adapter!!.itemCount).map {
            text(row(rv, it), R.id.tvCategoryName) + " " + text(row(rv, it), R.id.tvNumberWord)
        }
        // Each row shows the lesson name and then its word count.
        assertEquals(listOf("Education 8", "Environment 8", "Work 8"), rows)

        row(rv, 1).performClick(); idle()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(ListWordActivity::class.java.name, open.component!!.className)
        // Row 1 is the second lesson, whose id is 2; here ids are positions plus one.
        assertEquals(2, (open.getSerializableExtra("LESSON") as Lesson).id)

        val test = { row(rv, 2).findViewById<View>(R.id.btnRandomTest).performClick(); Unit }
        // Row 2's test button, for lesson id 3, must offer the meaning quiz and then the sentence
        // quiz.
        assertQuiz(pickType(main, R.id.btn_meaning_test, test), 3, 0)
        assertQuiz(pickType(main, R.id.btn_sentense_test, test), 3, 1)
    }

    @Test
    fun lessonPagesShowTabsWordsShareAndTestMenu() {
        // Index 1 is the lesson with id 2, which matches getWordsByLesson(2) below.
        val lesson = dao.getAllLessons()[1]
        val intent = Intent(ctx, ListWordActivity::class.java).putExtra("LESSON", lesson)
        val list = Robolectric.buildActivity(ListWordActivity::class.java, intent).setup().get()
        idle()
        val tabs = list.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(8, tabs.tabCount)
        // Tab titles are the position plus one, a colon and the word.
        assertEquals("1: biodiversity", tabs.getTabAt(0)!!.text)
        assertEquals("3: drought", tabs.getTabAt(2)!!.text)

        list.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        idle()
        // ViewPager2's FragmentStateAdapter tags each page fragment with f plus its item id, which
        // defaults to the position, so position 2 is f2.
        val page = list.supportFragmentManager.findFragmentByTag("f2")!!.requireView()
        assertEquals("drought", text(page, R.id.tvWord))

        val w = dao.getWordsByLesson(2)[2]
        list.onOptionsItemSelected(menuItem(list, R.id.action_share))
        val chooser = shadowOf(list).nextStartedActivity
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        // The shared text is the current page's word with its type, then a Meaning line and an
        // Example line.
        assertEquals("drought(${w.type})\nMeaning: ${w.meaning}\nExample:${w.example}", sent)

        val test = { list.onOptionsItemSelected(menuItem(list, R.id.action_test)); Unit }
        assertQuiz(pickType(list, R.id.btn_meaning_test, test), 2, 0)
        assertQuiz(pickType(list, R.id.btn_sentense_test, test), 2, 1)
    }

    private fun startQuiz(type: Int): TestActivity {
        val intent = Intent(ctx, TestActivity::class.java)
            .putExtra("LESSON", dao.getAllLessons()[0]).putExtra("TYPE", type)
        return Robolectric.buildActivity(TestActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Picks the right or a wrong option by matching the option texts to the word asked, then checks. */
    private fun answer(a: TestActivity, right: Boolean) {
        val q = text(a, R.id.tvQuestion)
        // single fails the test unless exactly one word matches the question.
        val word = dao.getWordsByLesson(1).single { it.meaning == q || it.example.replace(it.word, blank) == q }.word
        // When right is true, picks the first option whose text equals the word; otherwise the
        // first whose text differs.
        val i = (0..3).first { (text(a, optionTexts[it]) == word) == right }
        a.findViewById<View>(options[i]).performClick()
        // Check becomes enabled only after an option is picked.
        assertTrue(a.findViewById<View>(R.id.btnCheck).isEnabled)
        next(a)
    }

    private fun next(a: TestActivity) { a.findViewById<View>(R.id.btnCheck).performClick(); idle() }

    private fun resultDialog(a: TestActivity): View {
        next(a)
        // btn_caculator is one view of the result dialog, and its rootView gives the whole dialog
        // content.
        return ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_caculator).rootView
    }

    @Test
    fun meaningQuizScoresShowsResultReviewsAndTriesAgain() {
        val a = startQuiz(0)
        val rv = a.findViewById<RecyclerView>(R.id.rvQuestion)
        val check = a.findViewById<TextView>(R.id.btnCheck)
        assertEquals("Question 1/8", a.supportActionBar!!.title)
        assertFalse(check.isEnabled)
        // Tapping a row during the quiz shows the tip instead of jumping to that question.
        row(rv, 0).performClick(); idle()
        assertEquals(tip, ShadowToast.getTextOfLatestToast())

        // Question 1 is answered wrong and questions 2 to 8 right, which gives 7 of 8.
        answer(a, false)
        assertEquals("Incorrect!", text(a, R.id.tvScores))
        assertEquals("X", text(a, R.id.tvFeedback))
        assertFalse(a.findViewById<View>(R.id.option0).isEnabled)
        assertEquals("Next", check.text.toString())
        next(a)
        assertEquals("Question 2/8", a.supportActionBar!!.title)
        assertFalse(check.isEnabled)
        val q2 = dao.getWordsByLesson(1).single { it.meaning == text(a, R.id.tvQuestion) }
        answer(a, true)
        assertEquals("Correct!\nExample:\n${q2.example}", text(a, R.id.tvScores))
        for (n in 3..8) { next(a); answer(a, true) }

        assertEquals("Show Result", check.text.toString())
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // After the last answer, the drawer with the question list opens. Its slide is stepped by
        // hand over 1 s.
        repeat(10) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Row 0, answered wrong, hides the correct mark; row 1, answered right, shows it.
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById<View>(R.id.img_correct).visibility)
        assertEquals(View.VISIBLE, row(rv, 1).findViewById<View>(R.id.img_correct).visibility)
        val result = resultDialog(a)
        assertEquals("Education", text(result, R.id.tv_test_name))
        assertEquals("7", text(result, R.id.tv_score))
        assertEquals("8", text(result, R.id.tv_total_question))
        // 7/8 is 87.5%, shown rounded to 88%.
        assertEquals("7/8  (88%)", text(result, R.id.btn_caculator))

        // Once the result is shown, tapping a row reviews that question: the title drops the /8
        // and the old feedback stays.
        row(rv, 0).performClick(); idle()
        assertEquals("Question 1", a.supportActionBar!!.title)
        assertEquals("Incorrect!", text(a, R.id.tvScores))
        row(rv, 1).performClick(); idle()
        assertEquals("Question 2", a.supportActionBar!!.title)
        assertEquals("Correct!\nExample:\n${q2.example}", text(a, R.id.tvScores))

        // Try again returns to question 1 with check disabled, and the rows show the tip again.
        result.findViewById<View>(R.id.btn_try_again).performClick(); idle()
        assertEquals("Question 1/8", a.supportActionBar!!.title)
        assertFalse(check.isEnabled)
        // Cleared so the next assertion sees only a toast raised after the reset.
        ShadowToast.reset()
        row(rv, 0).performClick(); idle()
        assertEquals(tip, ShadowToast.getTextOfLatestToast())
        answer(a, true)
        // Now only question 1 is right: 1/8 is 12.5%, shown as 13%, so halves round up.
        for (n in 2..8) { next(a); answer(a, false) }
        val again = resultDialog(a)
        assertEquals("1/8  (13%)", text(again, R.id.btn_caculator))
    }

    @Test
    fun sentenceQuizBlanksTheWordAndAnswersWithTheMeaning() {
        val a = startQuiz(1)
        val q = text(a, R.id.tvQuestion)
        val w = dao.getWordsByLesson(1).single { it.example.replace(it.word, blank) == q }
        // Every occurrence of the word is replaced, so the word must not appear anywhere in the
        // question.
        assertTrue(q.contains(blank) && !q.contains(w.word))
        answer(a, true)
        // In sentence mode the feedback shows the meaning, while meaning mode shows the example.
        assertEquals("Correct!\nMeaning:\n${w.meaning}", text(a, R.id.tvScores))
    }
}
