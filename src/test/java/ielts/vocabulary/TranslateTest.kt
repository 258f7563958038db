/*
 * Robolectric tests cover translation: the first-start language dialog, the TranslateFragment
 * tool, translate rows in word sheets and lesson pages, and TranslatePresenter's language list.
 * Before each test a MockWebServer starts and Settings.proxyBaseUrl is pointed at it. Its
 * dispatcher reads the API URL carried in the "url" query parameter and answers "<target>: <q>",
 * unless `fixed` holds a canned response. Replies arrive on background threads, so `until` polls
 * with sleeps and looper idles until the expected text or toast appears. Each test then checks
 * what reached the screen and, through takeRequest, what was sent.
 */
package ielts.vocabulary

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import ielts.vocabulary.advanced.R
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.function.category.ListWordActivity
import ielts.vocabulary.function.category.WordDetailFragment as PageFragment
import ielts.vocabulary.model.Language
import ielts.vocabulary.model.LanguageTool
import ielts.vocabulary.model.Translation
import ielts.vocabulary.settings.Settings
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.translate.LanguageDialog
import ielts.vocabulary.translate.TranslateFragment
import ielts.vocabulary.translate.TranslatePresenter
import ielts.vocabulary.translate.TranslateView
import ielts.vocabulary.worddetail.WordDetailFragment
import ielts.vocabulary.worddetail.WordListFragment
import io.reactivex.disposables.CompositeDisposable
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private var fixed: MockResponse? = null // else the server answers "<target>: <q>"

    @Before
    fun startServer() {
        server.setDispatcher(object : Dispatcher() {
            // For q=hello and target=de the body's translatedText is "de: hello". Gson adds the
            // quotes and escaping the JSON needs.
            override fun dispatch(request: RecordedRequest): MockResponse = fixed ?: inner(request).let {
                val text = Gson().toJson("${it.queryParameter("target")}: ${it.queryParameter("q")}")
                MockResponse().setBody("""{"data":{"translations":[{"translatedText":$text}]}}""")
            }
        })
        server.start()
        // Settings is static, so the base URL must be set again before every test and before any
        // request is made.
        Settings.proxyBaseUrl = server.url("/").toString()
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * Requests reach the server as proxy calls carrying the real API URL in "url"; `!!` fails the
     * test if that parameter is absent.
     */
    private fun inner(request: RecordedRequest) = HttpUrl.get(request.requestUrl.queryParameter("url")!!)

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun until(ms: Long = 3000, done: () -> Boolean) {
        // Polls every 20 ms for ms / 20 rounds (3000 ms gives 150), idling between rounds so
        // main-thread callbacks can post results. The final assert fails on timeout.
        repeat((ms / 20).toInt()) { if (done()) return; Thread.sleep(20); idle() }
        assertTrue("timed out waiting", done())
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * Returns null when no fragment of that type is attached, or when more than one is.
     */
    private inline fun <reified T> FragmentManager.find() = fragments.filterIsInstance<T>().singleOrNull()

    private fun pick(fm: FragmentManager, position: Int) {
        val list = fm.find<LanguageDialog>()!!.requireView().findViewById<ListView>(R.id.lv_language)
        // getView builds a row for the position because performItemClick needs a view; the
        // position doubles as the item id.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    private fun openTool(main: FragmentActivity): View {
        main.findViewById<View>(R.id.fab_translate).performClick()
        idle()
        return main.supportFragmentManager.find<TranslateFragment>()!!.requireView()
    }

    private fun translate(tool: View, text: String) {
        tool.findViewById<TextView>(R.id.edt_input).text = text
        tool.findViewById<View>(R.id.btn_translate).performClick()
        idle()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun firstStartPickSavesTargetWhichTheToolUsesAndKeepsItsOwnPick() {
        val prefs = AppPreferences(ctx)
        val first = main()
        pick(first.supportFragmentManager, 2) // French
        assertTrue(prefs.isFirstSetupDone)
        assertEquals("fr", prefs.targetLanguage.language)
        // Picking a language must also close the dialog.
        assertEquals(null, first.supportFragmentManager.find<LanguageDialog>())

        val next = main()
        assertEquals(null, next.supportFragmentManager.find<LanguageDialog>())
        var tool = openTool(next)
        assertEquals("French", text(tool, R.id.tv_target_language))
        // The trailing newline must not reach the request: the q sent must be "good morning".
        translate(tool, "good morning\n")
        until { text(tool, R.id.tv_response_data) == "fr: good morning" }
        // takeRequest returns the earliest recorded request, which here is this translation.
        val sent = inner(server.takeRequest())
        assertEquals("translation.googleapis.com", sent.host())
        // The source language is always sent as "en"; the target comes from the saved first-start
        // pick.
        assertEquals(listOf("good morning", "en", "fr"), listOf("q", "source", "target").map { sent.queryParameter(it) })

        tool.findViewById<View>(R.id.layout_choose_language).performClick()
        idle()
        // The tool's own dialog lives in its child fragment manager. After dismiss and reopen the
        // tool still shows German, so that pick outlives the fragment.
        pick(next.supportFragmentManager.find<TranslateFragment>()!!.childFragmentManager, 3) // German
        next.supportFragmentManager.find<TranslateFragment>()!!.dismiss()
        idle()
        tool = openTool(next)
        assertEquals("German", text(tool, R.id.tv_target_language))
        translate(tool, "hello")
        until { text(tool, R.id.tv_response_data) == "de: hello" }
    }

    @Test
    fun closingTheLanguageDialogWithoutPickEndsFirstSetup() {
        val dialog = main().supportFragmentManager.find<LanguageDialog>()!!
        // Cancelling the dialog goes through its cancel path, not a pick.
        dialog.dialog!!.cancel()
        idle()
        assertTrue(AppPreferences(ctx).isFirstSetupDone)
        // With no pick, the default target "vi" remains.
        assertEquals("vi", AppPreferences(ctx).targetLanguage.language)
        assertEquals(null, main().supportFragmentManager.find<LanguageDialog>())
    }

    @Test
    fun toolRefusesEmptyInputAndReportsOfflineTimeoutAndServerError() {
        AppPreferences(ctx).setFirstSetupDone()
        val tool = openTool(main())
        translate(tool, "")
        // Empty input must give only a toast, without a translation shown.
        assertEquals(ctx.getString(R.string.msg_not_input_data), ShadowToast.getTextOfLatestToast())

        fixed = MockResponse().setResponseCode(500)
        translate(tool, "hello")
        // Checks only the start of the toast, since the message may go on with details.
        until { ShadowToast.getTextOfLatestToast().startsWith("A server error occurred!") }

        // RequestManager's read timeout is 15 s, so this case waits for it.
        fixed = MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
        translate(tool, "hello")
        // 20000 ms gives 1000 polling rounds, which covers the 15 s read timeout.
        until(20000) { ShadowToast.getTextOfLatestToast() == ctx.getString(R.string.msg_time_out) }

        val requests = server.requestCount
        // A null active network means offline. The unchanged request count shows the tool stops
        // before sending anything.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        translate(tool, "hello")
        assertEquals(ctx.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(requests, server.requestCount)
    }

    // Taps word, meaning and example of a word sheet; each translation lands in its own row.
    private fun tapsTranslateIntoRows(sheet: View) {
        // Each triple is the view to tap, the row that should show the result, and the text
        // expected in q. The word tap sends the word and its type text joined by a space.
        val taps = listOf(
            Triple(R.id.tvWord, R.id.tvWordTranslation, text(sheet, R.id.tvWord) + " " + text(sheet, R.id.tvType)),
            Triple(R.id.tvTranslateMeaning, R.id.tvMeaningTranslation, text(sheet, R.id.tvMeaning)),
            Triple(R.id.tvTranslateExample, R.id.tvExampleTranslation, text(sheet, R.id.tvExample))
        )
        for ((tap, row, q) in taps) {
            sheet.findViewById<View>(tap).performClick()
            idle()
            // Waits until the row reads "es: <q>" and has been made visible.
            until { text(sheet, row) == "es: $q" && sheet.findViewById<View>(row).visibility == View.VISIBLE }
        }
    }

    @Test
    fun wordSheetAndLessonPageTranslateWordMeaningAndExample() {
        val prefs = AppPreferences(ctx)
        prefs.setFirstSetupDone()
        // Spanish as target, so every row expects an "es: " prefix.
        prefs.setTargetLanguage(Language("es", "Spanish", "es"))

        val main = main()
        val rows = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Tapping the first row opens a word sheet in the WordListFragment's child fragment
        // manager.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val list = main.supportFragmentManager.find<WordListFragment>()!!
        tapsTranslateIntoRows(list.childFragmentManager.find<WordDetailFragment>()!!.requireView())

        // The first lesson from the database is passed as the LESSON extra, so its first page
        // shows "academic".
        val lesson = VocabularyDao(ctx).getAllLessons()[0]
        val page = Robolectric.buildActivity(
            ListWordActivity::class.java, Intent(ctx, ListWordActivity::class.java).putExtra("LESSON", lesson)
        ).setup().get()
        idle()
        // The pager may create several pages; the resumed one is the page on screen.
        val first = page.supportFragmentManager.fragments.filterIsInstance<PageFragment>().first { it.isResumed }
        assertEquals("academic", text(first.requireView(), R.id.tvWord))
        tapsTranslateIntoRows(first.requireView())
    }

    @Test
    fun fetchLanguagesHandsTheServersListToShowLanguages() {
        fixed = MockResponse().setBody("""{"data":{"languages":[{"language":"vi","name":"Vietnamese"},{"language":"fr","name":"French"}]}}""")
        var shown: List<LanguageTool>? = null
        TranslatePresenter(object : TranslateView {
            override fun showTranslation(translation: Translation) {}
            override fun showError(throwable: Throwable) {}
            override fun showLanguages(languages: List<LanguageTool>) { shown = languages }
        }).fetchLanguages(CompositeDisposable(), "en")
        until { shown != null }
        assertEquals(listOf("vi Vietnamese", "fr French"), shown!!.map { "${it.language} ${it.name}" })
        val sent = inner(server.takeRequest())
        // The languages endpoint path on the API is sent with target=en.
        assertEquals("/language/translate/v2/languages/", sent.encodedPath())
        assertEquals("en", sent.queryParameter("target"))
    }
}
