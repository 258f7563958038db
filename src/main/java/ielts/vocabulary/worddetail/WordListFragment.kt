/*
 * Shows a vocabulary list from VocabularyDao that is refilled in three ways: a first load with
 * "RANDOM@", a tab pick (Random or a letter A to W), and typed search text. Every path clears the
 * shared arrWords, refills it from searchWords and notifies the one WordAdapter that reads that
 * list. Typed text goes through a TextWatcher-backed PublishSubject, is debounced, searched on an
 * io thread and shown on the main thread. Row taps play the word's US audio or open
 * WordDetailFragment. initViews must run first, because the tab and search listeners dereference
 * dbHelper.
 */
package ielts.vocabulary.worddetail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseActivity
import ielts.vocabulary.common.baseclass.BaseFragment
import ielts.vocabulary.common.baseclass.ItemActionListener
import ielts.vocabulary.database.AudioPlayer
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.model.Word
import ielts.vocabulary.support.LogHelper
import kotlinx.android.synthetic.main.fragment_vocabularys.*
import java.util.Locale
import java.util.concurrent.TimeUnit

class WordListFragment : BaseFragment(R.layout.fragment_vocabularys), ItemActionListener {

    /**
     * Holds the latest search text or tab text. "RANDOM@" is the string passed to searchWords for
     * the Random tab and for the first load.
     */
    private var query: String = ""
    /**
     * Assigned only in setupSearch and disposed in onDestroyView, so initViews has to run before
     * the view is destroyed.
     */
    private lateinit var searchDisposable: Disposable
    private val arrWords: ArrayList<Word> = ArrayList()
    private var dbHelper: VocabularyDao? = null
    private var adapter: WordAdapter? = null
    private var player: AudioPlayer? = null

    private fun setupSearch() {
        // The keyboard Search action filters at once on the main thread, without the debounce.
        // Returning true consumes that action; any other action returns false and keeps its
        // default handling.
        edtSearchInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                v?.let {
                    (activity as BaseActivity).showAdsFull(10)
                    filterWords(it.text.toString())
                }
                true
            } else {
                false
            }
        }
        // Debounced search: filter on a background scheduler, refresh the list on the main thread
        searchDisposable = edtSearchInput.rxSearchView()
            .debounce(600, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .map { text ->
                LogHelper.logWithTag("DATA", text)
                // filterWords runs off the main thread here, so it posts the list change and its
                // notify back to the UI thread.
                filterWords(text.trim())
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The map step yields Unit, so this only reattaches the same adapter and notifies
                // on the main thread.
                setupAdapter()
            }, {
                // Under RxJava rules an error ends the subscription, so typing produces no further
                // searches after this point.
                it.printStackTrace()
            })
    }

    /**
     * Bridges the TextWatcher to Rx. A PublishSubject replays nothing, so only edits made after
     * subscription are emitted. Empty text is not emitted, so clearing the box leaves the last
     * results showing.
     */
    private fun EditText.rxSearchView(): Observable<String> {
        val subject = PublishSubject.create<String>()
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.isNotEmpty()) {
                    subject.onNext(s.toString())
                }
            }
        })
        return subject
    }

    private fun filterWords(text: String) {
        query = text
        // The search may run on a background thread; the list the adapter reads is only changed
        // on the UI thread.
        val words = dbHelper!!.searchWords(query)
        // If the fragment is detached, activity is null and the results are dropped.
        activity?.runOnUiThread {
            arrWords.clear()
            arrWords.addAll(words)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Creates the adapter on the first call and reuses it afterwards. It is called from initViews
     * and after each debounced search.
     */
    private fun setupAdapter() {
        if (adapter == null) {
            adapter = WordAdapter(arrWords, this)
        }
        recyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    private fun initAudioPlayer() {
        player = AudioPlayer(activity).apply {
            initPlayer()
        }
    }

    /**
     * Adds 24 tabs, "Random" and then A through W. Only onTabSelected reacts, so tapping the tab
     * that is already selected does not reload.
     */
    private fun setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("Random"))
        tabLayout.addTab(tabLayout.newTab().setText("A"))
        tabLayout.addTab(tabLayout.newTab().setText("B"))
        tabLayout.addTab(tabLayout.newTab().setText("C"))
        tabLayout.addTab(tabLayout.newTab().setText("D"))
        tabLayout.addTab(tabLayout.newTab().setText("E"))
        tabLayout.addTab(tabLayout.newTab().setText("F"))
        tabLayout.addTab(tabLayout.newTab().setText("G"))
        tabLayout.addTab(tabLayout.newTab().setText("H"))
        tabLayout.addTab(tabLayout.newTab().setText("I"))
        tabLayout.addTab(tabLayout.newTab().setText("J"))
        tabLayout.addTab(tabLayout.newTab().setText("K"))
        tabLayout.addTab(tabLayout.newTab().setText("L"))
        tabLayout.addTab(tabLayout.newTab().setText("M"))
        tabLayout.addTab(tabLayout.newTab().setText("N"))
        tabLayout.addTab(tabLayout.newTab().setText("O"))
        tabLayout.addTab(tabLayout.newTab().setText("P"))
        tabLayout.addTab(tabLayout.newTab().setText("Q"))
        tabLayout.addTab(tabLayout.newTab().setText("R"))
        tabLayout.addTab(tabLayout.newTab().setText("S"))
        tabLayout.addTab(tabLayout.newTab().setText("T"))
        tabLayout.addTab(tabLayout.newTab().setText("U"))
        tabLayout.addTab(tabLayout.newTab().setText("V"))
        tabLayout.addTab(tabLayout.newTab().setText("W"))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // For example, tab "C" searches "C", while "Random" uppercases to "RANDOM" and
                    // is replaced with "RANDOM@".
                    query = tab.text.toString()
                    arrWords.clear()
                    if (query.uppercase(Locale.getDefault()) == "RANDOM") {
                        query = "RANDOM@"
                    }
                    // This search runs on the main thread and does not go through the debounce.
                    arrWords.addAll(dbHelper!!.searchWords(query))
                    adapter?.notifyDataSetChanged()
                }
            }

        })
    }

    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = mLayoutManager
    }

    /**
     * Builds the asset path from the word's fields. For example, lesson 3 with audio_us "a.mp3"
     * gives "ielts3/audious/a.mp3".
     */
    override fun onItemClick(position: Int) {
        val word = arrWords[position]
        player?.let {
            it.setSource("ielts${word.lesson}/audious/${word.audio_us}")
            it.play()
        }
    }

    /**
     * Despite the name, this shows a full ad and then opens the detail dialog for the word's _id.
     */
    override fun onItemDelete(position: Int) {
        (activity as BaseActivity).showAdsFull(10)
        WordDetailFragment
            .newInstance(arrWords[position]._id)
            .show(childFragmentManager, "translateDialogFragment")
    }

    /**
     * The player is created only in initViews and is released here on each stop.
     */
    override fun onStop() {
        player?.release()
        super.onStop()
    }

    // The search is bound to this view's search box, so it ends with the view.
    override fun onDestroyView() {
        searchDisposable.dispose()
        super.onDestroyView()
    }

    /**
     * The adapter is attached before the first load, so the notify shows that data. dbHelper is
     * set before setupTabs and setupSearch add listeners that use it.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupAdapter()
        activity?.let {
            query = "RANDOM@"
            dbHelper = VocabularyDao(it)
            arrWords.clear()
            arrWords.addAll(dbHelper!!.searchWords(query))
            adapter?.notifyDataSetChanged()
        }
        setupTabs()
        setupSearch()
        initAudioPlayer()
    }
}
