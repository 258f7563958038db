/*
 * Robolectric tests run against the packaged 24-word database. They cover the word list screen,
 * its tabs and search box, audio playback, the word sheet, the favourites screen and VocabularyDao
 * inserts. setUp records every MediaPlayer the shadow creates, so assertPlaying can check the
 * newest player's data source and state. Asset file descriptors are mapped to "asset@<offset>"
 * strings, so different clips have different data sources. Helpers read the fragment in
 * R.id.container and its adapter's arrWords list, so checks follow what the adapter holds after
 * each idle.
 */
package ielts.vocabulary

import android.os.Looper.getMainLooper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import ielts.vocabulary.advanced.R
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.model.Lesson
import ielts.vocabulary.model.Word
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.worddetail.WordAdapter
import ielts.vocabulary.worddetail.WordDetailFragment
import ielts.vocabulary.worddetail.WordViewHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VocabularyTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val players = ArrayList<ShadowMediaPlayer>()
    private val allWords = listOf(
        "academic", "bachelor", "curriculum", "diploma", "enrol", "faculty", "graduate", "lecture",
        "biodiversity", "climate", "drought", "ecosystem", "habitat", "pollution", "recycle", "sustainable",
        "applicant", "benefit", "colleague", "deadline", "income", "negotiate", "overtime", "wage"
    )

    @Before
    fun setUp() {
        // Keeps the first-start language dialog from opening over the main screen.
        AppPreferences(ctx).setFirstSetupDone()
        // Gives every data source media info so players can be prepared for any clip.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Players are kept in creation order, so last() is the one started most recently.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // A clip is told apart by its offset in the packaged assets.
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun screen(main: MainActivity): Fragment = main.supportFragmentManager.findFragmentById(R.id.container)!!

    private fun words(fragment: Fragment) =
        (fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as WordAdapter).arrWords

    private fun row(fragment: Fragment, position: Int): WordViewHolder =
        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(position) as WordViewHolder

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 150 × 20 ms, about 3 s, without failing itself; callers assert afterwards.
        repeat(150) { if (done()) return; Thread.sleep(20); idle() }
    }

    private fun assertPlaying(path: String) {
        // Builds the expected data source the way the app's descriptor is turned into one, through
        // the offset transform set in setUp.
        val expected = ctx.assets.openFd(path).use { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) }
        assertEquals(path, expected, players.last().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
    }

    @Test
    fun wordListShowsRandomWordsAndTabsFilterByFirstLetter() {
        val list = screen(startMain())
        // Compared sorted because the list shows the words in random order.
        assertEquals(allWords.sorted(), words(list).map { it.word }.sorted())
        val tabs = list.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // Tab 2 is "B" and keeps the B words in the order asserted below; tab 0 shows all 24
        // again.
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals("B", tabs.getTabAt(2)!!.text)
        assertEquals(listOf("bachelor", "biodiversity", "benefit"), words(list).map { it.word })
        assertEquals("bachelor", row(list, 0).wordView.text.toString())
        tabs.getTabAt(0)!!.select()
        idle()
        assertEquals(24, words(list).size)
    }

    @Test
    fun searchBoxFiltersByPrefixAfterTheDebounceAndOnTheSearchKey() {
        val main = startMain()
        val list = screen(main)
        val search = list.requireView().findViewById<EditText>(R.id.edtSearchInput)
        search.setText("co")
        idle()
        // Right after typing, the list is unchanged, so filtering waits for the debounce delay.
        assertEquals(24, words(list).size)
        waitFor { words(list).map { it.word } == listOf("colleague") }
        assertEquals(listOf("colleague"), words(list).map { it.word })

        search.setText("zz")
        waitFor { words(list).isEmpty() }
        assertEquals(0, words(list).size)

        search.setText("wa")
        // The search key filters at once. The one-second wait after it checks that no later
        // debounce changes the result.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(listOf("wage"), words(list).map { it.word })
        repeat(20) { Thread.sleep(50); idle() }
        assertEquals(listOf("wage"), words(list).map { it.word })

        // Leaving the screen ends the search: text typed just before is not searched afterwards.
        search.setText("in")
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_category, 0)
        repeat(20) { Thread.sleep(50); idle() }
        // Counts log entries tagged with the typed text "in"; there must be none.
        assertEquals(0, ShadowLog.getLogsForTag("in").size)
    }

    @Test
    fun rowSoundIconPlaysUsClipAndRowOpensTheWordSheet() {
        val list = screen(startMain())
        val word = words(list)[0]
        row(list, 0).soundIcon.performClick()
        idle()
        // The clip path is built from the word's lesson, the audious folder and audio_us.
        assertPlaying("ielts${word.lesson}/audious/${word.audio_us}")

        row(list, 0).itemView.performClick()
        idle()
        // The sheet opens in the list fragment's child fragment manager under the
        // "translateDialogFragment" tag.
        val sheet = list.childFragmentManager.findFragmentByTag("translateDialogFragment") as WordDetailFragment
        val view = sheet.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals(word.word, text(R.id.tvWord))
        assertEquals("(${word.type})", text(R.id.tvType))
        assertEquals(word.pronuns_us, text(R.id.tvPronounUs))
        assertEquals(word.pronuns_uk, text(R.id.tvPronounUk))
        assertEquals(word.meaning, text(R.id.tvMeaning))
        assertEquals(word.example, text(R.id.tvExample))

        val heart = view.findViewById<View>(R.id.imgFavorite)
        // Each tap toggles is_favorite in the database at once, 1 and then 0, with no idle needed
        // before reading it back.
        heart.performClick()
        assertEquals(1, VocabularyDao(ctx).getWordById(word._id)!!.is_favorite)
        assertEquals(listOf(word.word), VocabularyDao(ctx).getFavoriteWords().map { it.word })
        heart.performClick()
        assertEquals(0, VocabularyDao(ctx).getWordById(word._id)!!.is_favorite)

        view.findViewById<View>(R.id.btnAudioUk).performClick()
        assertPlaying("ielts${word.lesson}/audiouk/${word.audio_uk}")
        view.findViewById<View>(R.id.btnAudioUs).performClick()
        assertPlaying("ielts${word.lesson}/audious/${word.audio_us}")
    }

    @Test
    fun favouritesScreenListsFavouriteWordsWithCountAndPlaysThem() {
        // Ids 10 and 24 are climate and wage, the 10th and 24th packaged words.
        VocabularyDao(ctx).apply { updateFavorite(10, 1); updateFavorite(24, 1) }
        val main = startMain()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_favorites, 0)
        idle()
        assertEquals(main.getString(R.string.nav_favorite), main.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val favourites = screen(main)
        assertEquals("2 Words", favourites.requireView().findViewById<TextView>(R.id.wordCount).text.toString())
        assertEquals(listOf("climate", "wage"), words(favourites).map { it.word })
        row(favourites, 1).soundIcon.performClick()
        // wage belongs to lesson 3, so its US clip is ielts3/audious/wage.wav.
        assertPlaying("ielts3/audious/wage.wav")
        row(favourites, 0).itemView.performClick()
        idle()
        val sheet = favourites.childFragmentManager.findFragmentByTag("translateDialogFragment") as WordDetailFragment
        assertEquals("climate", sheet.requireView().findViewById<TextView>(R.id.tvWord).text.toString())

        // A recreated view shows the same favourites, once each.
        main.supportFragmentManager.beginTransaction().detach(favourites).commitNow()
        main.supportFragmentManager.beginTransaction().attach(favourites).commitNow()
        idle()
        assertEquals("2 Words", favourites.requireView().findViewById<TextView>(R.id.wordCount).text.toString())
        assertEquals(listOf("climate", "wage"), words(favourites).map { it.word })
    }

    @Test
    fun insertedLessonAndWordAreReturnedByTheirQueries() {
        val dao = VocabularyDao(ctx)
        // Id 0 is passed in; the inserted lesson comes back with id 4, after the three packaged
        // lessons.
        dao.insertLesson(Lesson(0, "Health", 1, 0, "lesson_4.png"))
        val lesson = dao.getAllLessons().last()
        assertEquals(listOf(4, "Health", 1, 0, "lesson_4.png"),
            listOf(lesson.id, lesson.name, lesson.total_word, lesson.learned_word, lesson.thumb_name))
        val word = Word(0, 4, "nutrition", "the food needed for health", "Good nutrition matters.", "noun",
            "/nuːˈtrɪʃən/", "/njuːˈtrɪʃən/", "nutrition.png", "nutrition.wav", "nutrition_uk.wav", 0, 0)
        dao.insertWord(word)
        // Equality with a copy that has _id 25 shows every other field comes back as it was
        // inserted.
        assertEquals(listOf(word.copy(_id = 25)), dao.getWordsByLesson(4))
    }
}
