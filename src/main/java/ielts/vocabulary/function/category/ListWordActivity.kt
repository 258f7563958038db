/*
 * Shows the words of one lesson as swipeable pages with numbered tabs, plus a banner ad, a
 * translate sheet, sharing and a test launcher. onCreate reads the Lesson from the "LESSON" extra,
 * loads its words from VocabularyDao into words and builds the pager from that list. The tab
 * labels, the share action and the pager all index that same list by page position. The test
 * dialog passes the same lesson on to TestActivity with a test type.
 */
package ielts.vocabulary.function.category

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.Window
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayoutMediator
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseActivity
import ielts.vocabulary.common.customview.CustomTextView
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.function.test.TestActivity
import ielts.vocabulary.model.Lesson
import ielts.vocabulary.model.Word
import ielts.vocabulary.support.AppUtilsHolder
import ielts.vocabulary.translate.TranslateFragment

class ListWordActivity : BaseActivity() {
    private lateinit var pageAdapter: WordPagerAdapter
    private var vocabularyDb: VocabularyDao? = null
    private var lesson: Lesson? = null
    /**
     * Filled once in onCreate. The pager adapter, the tab titles and the share action all read it
     * by position, so its order must stay in step with the pages.
     */
    private val words = arrayListOf<Word>()

    override fun getLayoutResId(): Int = R.layout.fragment_list_words

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        vocabularyDb = VocabularyDao(this)
        lesson = intent.getSerializableExtra("LESSON") as Lesson?
        if (lesson != null) {
            title = lesson?.name
            words.addAll(vocabularyDb!!.getWordsByLesson(lesson!!.id))
            // The action bar title becomes the label string followed by the word count, for
            // example the label then " 25" for a lesson with 25 words, and this replaces the
            // lesson name set just above.
            supportActionBar!!.title = getStringById(R.string.label_number_word) + " " + words.size
            pageAdapter = WordPagerAdapter(words, this)
        }
        val adView = findViewById<AdView>(R.id.adView)
        AppUtilsHolder.loadBannerAd(this, adView)
        val viewPage = findViewById<ViewPager2>(R.id.viewPager)
        viewPage.adapter = pageAdapter
        // Each tab shows its one-based number and the word of its page, so page 0 holding "abate"
        // is labelled "1: abate".
        TabLayoutMediator(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager)
        ) { tab, position ->
            tab.text = "${position + 1}: ${words[position].word}"
        }.attach()
        viewPage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showAdsFull(10)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_translate, menu)
        return true
    }

    /**
     * Every menu id, including ids not matched here, is reported as handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        if (item.itemId == R.id.action_translate_tool) {
            showTranslateDialog()
        }
        if (item.itemId == R.id.action_share) {
            // Shares the word on the page shown now, as word(type) followed by a "Meaning: " line
            // and an "Example:" line with no space after the colon.
            val pos = findViewById<ViewPager2>(R.id.viewPager).currentItem
            val item = words[pos]
            val text =
                "${item.word}(${item.type})\nMeaning: ${item.meaning}\nExample:${item.example}"
            AppUtilsHolder.shareText(this, text)
        }
        if (item.itemId == R.id.action_test) {
            showTestTypeDialog()
        }
        return true
    }

    private fun showTestTypeDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Gravity, background, content view and animation are all set only when the dialog has a
        // window.
        if (dialog.window != null) {
            dialog.window?.let {
                it.setGravity(Gravity.BOTTOM)
            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_select_test_type)
            dialog.window?.let {
                it.setWindowAnimations(R.style.DialogAnimation)
            }
        }
        val btnMeaningTest = dialog.findViewById<CustomTextView>(R.id.btn_meaning_test)
        val btnSentenseTest = dialog.findViewById<CustomTextView>(R.id.btn_sentense_test)
        btnMeaningTest.setOnClickListener {
            dialog.dismiss()
            // The meaning button sends TYPE 0 and the sentence button sends TYPE 1, the same
            // values CategoryFragment uses, together with this activity's lesson.
            startActivity(Intent(this, TestActivity::class.java).putExtra("LESSON", lesson).putExtra("TYPE", 0))
        }
        btnSentenseTest.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, TestActivity::class.java).putExtra("LESSON", lesson).putExtra("TYPE", 1))
        }
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    private fun showTranslateDialog() {
        // TranslateFragment is shown through the activity's fragment manager under a fixed tag.
        val bottomSheetDialogFragment = TranslateFragment()
        bottomSheetDialogFragment.show(
            supportFragmentManager,
            "translateDialogFragment"
        )
    }
}
