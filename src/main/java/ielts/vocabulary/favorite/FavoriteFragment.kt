package ielts.vocabulary.favorite

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseFragment
import ielts.vocabulary.common.baseclass.ItemActionListener
import ielts.vocabulary.database.AudioPlayer
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.model.Word
import ielts.vocabulary.worddetail.WordAdapter
import ielts.vocabulary.worddetail.WordDetailFragment
import kotlinx.android.synthetic.main.fragment_favorite.*

class FavoriteFragment : BaseFragment(R.layout.fragment_favorite), ItemActionListener {

    private val arrWords: ArrayList<Word> = ArrayList()
    private var adapter: WordAdapter? = null
    private var dbHelper: VocabularyDao? = null
    private var player: AudioPlayer? = null
    private fun setupRecyclerView() {
        // A vertical linear layout shows one word per row, in list order.
        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = mLayoutManager
    }

    private fun setupAdapter() {
        // The adapter is created once and holds this same list, so later changes to arrWords show
        // after a notify, with no new adapter needed. A recreated view gets the same adapter.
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

    override fun initViews(savedInstanceState: Bundle?) {
        setupRecyclerView()
        setupAdapter()
        activity?.let {
            dbHelper = VocabularyDao(it)
            // The favorites load after the adapter is attached, so the notify below is what makes
            // them appear. A recreated view loads them anew.
            arrWords.clear()
            arrWords.addAll(dbHelper!!.getFavoriteWords())
            // The label counts only what was loaded here; it does not change when the list changes
            // later.
            wordCount.text = "${arrWords.size} Words"
            adapter?.notifyDataSetChanged()
        }
        initAudioPlayer()
    }

    override fun onItemClick(position: Int) {
        val word = arrWords[position]
        player?.let {
            // The clip path is built from the word's lesson and its audio_us name, so a word
            // without those fields yields a path that points at nothing.
            it.setSource("ielts${word.lesson}/audious/${word.audio_us}")
            it.play()
        }
    }

    override fun onItemDelete(position: Int) {
        WordDetailFragment
                .newInstance(arrWords[position]._id)
                .show(childFragmentManager, "translateDialogFragment")
    }

    // The player is released on every stop; AudioPlayer makes a new one when the next clip is set.
    override fun onStop() {
        player?.release()
        super.onStop()
    }
}
