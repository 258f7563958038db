/*
 * Shows one vocabulary word in a bottom sheet, looked up by the id that newInstance stores in the
 * arguments, and wires up favorite toggling, UK and US audio playback and on-demand translation.
 * onViewCreated creates the DAO and audio player, reads the word and attaches every click
 * listener. A translate click records its target in mode and starts a TranslatePresenter with this
 * fragment as its view. The presenter answers through showTranslation or showError, which use mode
 * to pick the output view and hide the loading dialog.
 */
package ielts.vocabulary.worddetail

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseActivity
import ielts.vocabulary.common.customview.CustomTextView
import ielts.vocabulary.database.AudioPlayer
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.support.AppUtilsHolder
import ielts.vocabulary.model.Language
import ielts.vocabulary.model.Translation
import ielts.vocabulary.translate.LoadingDialog
import ielts.vocabulary.translate.TranslatePresenter
import ielts.vocabulary.translate.TranslateView
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException

class WordDetailFragment : BottomSheetDialogFragment(), TranslateView {

    /**
     * Created in onViewCreated; the non-null assertions in the listeners rely on that order.
     */
    private var wordRepository: VocabularyDao? = null
    private var audioPlayer: AudioPlayer? = null
    // Which text the pending translation belongs to: 1 = word, 2 = meaning, 3 = example
    private var mode = 0
    /**
     * Set in onCreate and read by translate, so translation only works after onCreate has run.
     */
    lateinit var mySharePreference: AppPreferences
    /**
     * Disposed in onDestroy, so it cannot be reused after the fragment is destroyed.
     */
    protected val disposables = CompositeDisposable()

    companion object Factory {
        // Đảm bảo dùng đúng key "word_id"
        fun newInstance(wordId: Int): WordDetailFragment {
            val fragment = WordDetailFragment()
            // The key must match the one read in onViewCreated; without it the id read there falls
            // back to 0.
            val args = Bundle().apply {
                putInt("word_id", wordId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment is not attached; in onCreate it is attached.
        mySharePreference = AppPreferences(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_word_detail, container, false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        // Stops playback once the sheet is no longer visible; the player is created again in the
        // next onViewCreated.
        audioPlayer?.stop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wordRepository = VocabularyDao(requireActivity())
        // The player must exist before the audio listeners below can play anything.
        setupAudioPlayer()

        // Đọc từ Bundle
        val wordId = requireArguments().getInt("word_id", 0)
        // bạn có thể lấy word từ DAO luôn:
        val word = wordRepository!!.getWordById(wordId)
        // If no word matches the id, the layout keeps its defaults and no listeners are attached.
        if (word != null) {
            requireView().findViewById<CustomTextView>(R.id.tvWord).text = word.word
            requireView().findViewById<CustomTextView>(R.id.tvType).text = "(${word.type})"
            requireView().findViewById<CustomTextView>(R.id.tvPronounUs).text = word.pronuns_us
            requireView().findViewById<CustomTextView>(R.id.tvPronounUk).text = word.pronuns_uk
            requireView().findViewById<CustomTextView>(R.id.tvExample).text = word.example
            requireView().findViewById<CustomTextView>(R.id.tvMeaning).text = word.meaning
            // Only a stored value of 1 changes the icon; any other value keeps the layout's
            // default image.
            if (word.is_favorite == 1) requireView().findViewById<ImageView>(R.id.imgFavorite).setImageResource(R.drawable.ic_favorite)
            // The captured word object carries the current state between clicks, and each click
            // writes it back with updateFavorite, so the icon and the database match.
            requireView().findViewById<ImageView>(R.id.imgFavorite).setOnClickListener { _ ->
                if (word.is_favorite == 1) {
                    word.is_favorite = 0
                    requireView().findViewById<ImageView>(R.id.imgFavorite).setImageResource(R.drawable.ic_unfavorite)
                } else {
                    word.is_favorite = 1
                    requireView().findViewById<ImageView>(R.id.imgFavorite).setImageResource(R.drawable.ic_favorite)
                }
                wordRepository!!.updateFavorite(word._id, word.is_favorite)
            }
            // For lesson 3 and thumb_name "a.jpg" the asset path is "ielts3/imgback/a.jpg".
            loadBackground("ielts" + word.lesson + "/imgback/" + word.thumb_name)

            requireView().findViewById<ImageButton>(R.id.btnAudioUk).setOnClickListener {
                it.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click))
                // Same layout as the background path, e.g. lesson 3 gives "ielts3/audiouk/"
                // followed by audio_uk.
                val audio = "ielts" + word.lesson + "/audiouk/" + word.audio_uk
                try {
                    audioPlayer?.let {
                        it.setSource(audio)
                        it.play()
                    }
                } catch (e: Exception) {
                    // A failure is only logged with its message and path; the user gets no
                    // feedback, and nothing is logged when the message is null.
                    if (e.message != null) FirebaseCrashlytics.getInstance().log("" + e.message + audio)
                }
            }

            requireView().findViewById<ImageButton>(R.id.btnAudioUs).setOnClickListener {
                it.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click))
                val audio = "ielts" + word.lesson + "/audious/" + word.audio_us
                try {
                    audioPlayer?.let {
                        it.setSource(audio)
                        it.play()
                    }
                } catch (e: Exception) {
                    if (e.message != null) FirebaseCrashlytics.getInstance().log("" + e.message + audio)
                }
            }

            // mode must be set before translate, because the asynchronous result reads it to pick
            // a view.
            requireView().findViewById<CustomTextView>(R.id.tvWord).setOnClickListener {
                mode = 1
                translate("${word.word} (${word.type})")
            }

            requireView().findViewById<CustomTextView>(R.id.tvTranslateMeaning).setOnClickListener {
                mode = 2
                translate(word.meaning)
            }

            requireView().findViewById<CustomTextView>(R.id.tvTranslateExample).setOnClickListener {
                mode = 3
                translate(word.example)
            }
        }
    }

    private fun setupAudioPlayer() {
        audioPlayer = AudioPlayer(activity)
        audioPlayer!!.initPlayer()
    }

    private fun loadBackground(fileName: String) {
        try {
            // use closes the asset stream once the drawable has been decoded.
            val bg = requireActivity().assets.open(fileName).use { Drawable.createFromStream(it, null) }
            // A missing asset throws IOException, which is swallowed, so the background stays
            // unchanged.
            requireView().findViewById<ImageView>(R.id.imgBackground).setImageDrawable(bg)
        } catch (ex: IOException) {
        }
    }

    /**
     * The cast requires the host activity to be a BaseActivity.
     */
    private fun translate(textEn: String) {
        (activity as BaseActivity).showAdsFull(10)

        val targetLanguage: Language = mySharePreference.getTargetLanguage()

        // When offline only a toast is shown; no loading dialog opens and no callback follows.
        if (AppUtilsHolder.isNetworkAvailable(requireActivity())) {

            LoadingDialog.showLoading(requireActivity())
            // A new presenter is created on every call, with this fragment receiving the result.
            val presenter = TranslatePresenter(this)
            presenter.translate(textEn, "en", targetLanguage.language)
        } else {
            Toast.makeText(requireActivity(), getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    override fun showError(throwable: Throwable) {
        // Skips UI work when detached, since requireView and activity!! would throw then.
        if (isAdded()) {
            LoadingDialog.hideLoading()
            AppUtilsHolder.showNetworkError(throwable, activity!!)
        }
    }

    override fun showTranslation(translation: Translation) {
        if (isAdded()) {
            // mode holds the last click, so a result arriving after a later click lands in the
            // later click's view. For 0 nothing is shown, but the loading dialog is still hidden.
            if (mode == 1) {
                requireView().findViewById<CustomTextView>(R.id.tvWordTranslation).text = translation.translatedText
                requireView().findViewById<CustomTextView>(R.id.tvWordTranslation).visibility = View.VISIBLE
            } else if (mode == 2) {
                requireView().findViewById<CustomTextView>(R.id.tvMeaningTranslation).text = translation.translatedText
                requireView().findViewById<CustomTextView>(R.id.tvMeaningTranslation).visibility = View.VISIBLE
            } else if (mode == 3) {
                requireView().findViewById<CustomTextView>(R.id.tvExampleTranslation).text = translation.translatedText
                requireView().findViewById<CustomTextView>(R.id.tvExampleTranslation).visibility = View.VISIBLE
                // post defers the scroll until the newly visible text has been laid out, so the
                // scroll reaches the true bottom.
                requireView().findViewById<ScrollView>(R.id.scrollView).post {
                    requireView().findViewById<ScrollView>(R.id.scrollView).fullScroll(ScrollView.FOCUS_DOWN)
                }
            }
            LoadingDialog.hideLoading()
        }
    }
}
