/*
 * Shows one vocabulary word, looked up by the id that newInstance stores in the arguments, and
 * wires up its controls. These are a favorite toggle saved through VocabularyDao, UK and US audio
 * buttons played through one AudioPlayer, and tap-to-translate on the word, its meaning and its
 * example. initViews loads the word, fills the text views, loads a background image from assets
 * and sets the listeners. Each translate tap records its source row in translateTarget, shows a
 * loading dialog and starts a TranslatePresenter request. The presenter calls back into
 * showTranslation or showError, which, if the fragment is still added, hide the dialog and show
 * the result or the error. onStop stops any playing audio.
 */
package ielts.vocabulary.function.category

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import com.google.firebase.crashlytics.FirebaseCrashlytics

import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseFragment
import ielts.vocabulary.common.customview.CustomTextView
import ielts.vocabulary.database.AudioPlayer
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.model.Translation
import ielts.vocabulary.model.Word
import ielts.vocabulary.support.AppUtilsHolder
import ielts.vocabulary.translate.LoadingDialog
import ielts.vocabulary.translate.TranslatePresenter
import ielts.vocabulary.translate.TranslateView

import java.io.IOException

class WordDetailFragment : BaseFragment(R.layout.fragment_word_detail),
    TranslateView {

    /**
     * Created in initViews before the word is read; every use goes through ?., so a call made
     * before it exists does nothing.
     */
    private var audioPlayer: AudioPlayer? = null
    private lateinit var wordRepository: VocabularyDao

    /**
     * Set by a click handler just before a request and read by showTranslation; it holds only the
     * latest tap, so a result lands in the row clicked last, and 0 matches no branch.
     */
    private var translateTarget = 0 // 1 = Word, 2 = Meaning, 3 = Example

    override fun onStop() {
        audioPlayer?.stop()
        super.onStop()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        wordRepository = VocabularyDao(requireActivity())

        initAudioPlayer()
        // A missing key gives 0; the !! throws only when there is no arguments bundle at all, and
        // newInstance always sets one.
        val wordId = arguments?.getInt("word_id", 0)!!
        // If no row matches the id, nothing is filled and no listener is set, so the layout keeps
        // its defaults.
        val word: Word? = wordRepository.getWordById(wordId)
        if (word != null) {
            requireView().findViewById<CustomTextView>(R.id.tvWord).text = word.word
            requireView().findViewById<CustomTextView>(R.id.tvType).text = "(${word.type})"
            requireView().findViewById<CustomTextView>(R.id.tvPronounUs).text = word.pronuns_us
            requireView().findViewById<CustomTextView>(R.id.tvPronounUk).text = word.pronuns_uk
            requireView().findViewById<CustomTextView>(R.id.tvExample).text = word.example
            requireView().findViewById<CustomTextView>(R.id.tvMeaning).text = word.meaning
            // Only the filled icon is set here; a non-favorite keeps the layout's image, while the
            // click listener on the next line is set for every word.
            if (word.is_favorite == 1)  requireView().findViewById<ImageView>(R.id.imgFavorite).setImageResource(R.drawable.ic_favorite)
                requireView().findViewById<ImageView>(R.id.imgFavorite).setOnClickListener { onFavoriteClick(word, it) }
                // Asset path from lesson and thumb name, e.g. lesson 3 and thumb "a.jpg" give
                // "ielts3/imgback/a.jpg".
                val backName = "ielts" + word.lesson + "/imgback/" + word.thumb_name
                loadBackground(backName)
                requireView().findViewById<ImageButton>(R.id.btnAudioUk).setOnClickListener { onAudioUkClick(word, it) }
                requireView().findViewById<ImageButton>(R.id.btnAudioUs).setOnClickListener { onAudioUsClick(word, it) }
                requireView().findViewById<CustomTextView>(R.id.tvWord).setOnClickListener { onWordClick(word, it) }
                requireView().findViewById<CustomTextView>(R.id.tvTranslateMeaning).setOnClickListener { onMeaningClick(word, it) }
                requireView().findViewById<CustomTextView>(R.id.tvTranslateExample).setOnClickListener { onExampleClick(word, it) }
            }
        }

    private fun onFavoriteClick(word: Word, v: View) {
        // Flips the Word object the listener captured, so the next tap sees the new state and
        // flips it back.
        if (word.is_favorite == 1) {
            word.is_favorite = 0
            requireView().findViewById<ImageView>(R.id.imgFavorite).setImageResource(R.drawable.ic_unfavorite)
        } else {
            word.is_favorite = 1
            requireView().findViewById<ImageView>(R.id.imgFavorite).setImageResource(R.drawable.ic_favorite)
        }
        // Persists the new flag by id after the icon has changed.
        wordRepository.updateFavorite(word._id, word.is_favorite)
    }

    private fun onAudioUkClick(word: Word, v: View) {
        requireView().findViewById<ImageButton>(R.id.btnAudioUk).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.image_click))
        val audioName = "ielts" + word.lesson + "/audiouk/" + word.audio_uk
        // Any exception from loading or playing is swallowed; it is logged to Crashlytics, with
        // the asset path appended, only when it carries a message.
        try {
            audioPlayer?.setSource(audioName)
            audioPlayer?.play()
        } catch (ex: Exception) {
            if(ex.message != null) FirebaseCrashlytics.getInstance().log(ex.message + audioName)
        }
    }

    private fun onAudioUsClick(word: Word, v: View) {
        requireView().findViewById<ImageButton>(R.id.btnAudioUs).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.image_click))
        // Same flow as the UK button, reading from the audious folder with the audio_us name.
        val audioName = "ielts" + word.lesson + "/audious/" + word.audio_us
        try {
            audioPlayer?.setSource(audioName)
            audioPlayer?.play()
        } catch (ex: Exception) {
            if(ex.message != null) FirebaseCrashlytics.getInstance().log(ex.message + audioName)
        }
    }

    private fun onWordClick(word: Word, v: View) {
        translateTarget = 1
        // The type is appended in parentheses so the translator sees the word class, e.g. "run
        // (v)".
        val text = "${word.word} (${word.type})"
        translate(text)
    }

    private fun onMeaningClick(word: Word, v: View) {
        translateTarget = 2
        translate(word.meaning)
    }

    private fun onExampleClick(word: Word, v: View) {
        translateTarget = 3
        translate(word.example)
    }

    private fun loadBackground(name: String) {
        try {
            // use closes the asset stream once the drawable is decoded; a missing file throws
            // IOException and the method returns, leaving the background as laid out.
            val d = requireActivity().assets.open(name).use { Drawable.createFromStream(it, null) }
            requireView().findViewById<ImageView>(R.id.imgBackground).setImageDrawable(d)
        } catch (ex: IOException) {
            return
        }
    }

    private fun initAudioPlayer() {
        audioPlayer = AudioPlayer(activity)
        audioPlayer?.initPlayer()
    }

    // translate word
    private fun translate(textTranslate: String) {
        val targetLang = mySharePreference.targetLanguage
        // When offline, a toast is shown and no request is made, so translateTarget has changed
        // but no callback follows.
        if (!AppUtilsHolder.isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(), getStringById(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
            return
        }
        LoadingDialog.showLoading(requireActivity())
        // The source language is always English; each request gets a new presenter with this
        // fragment as its view.
        TranslatePresenter(this).translate(textTranslate, "en", targetLang.language)
    }

    override fun showError(t: Throwable) {
        // A callback can arrive after the fragment is detached; returning early avoids the
        // IllegalStateException that requireActivity would throw.
        if (!isAdded) return
        LoadingDialog.hideLoading()
        AppUtilsHolder.showNetworkError(t, requireActivity())
    }

    override fun showTranslation(result: Translation) {
        if (!isAdded) return
        // Each branch fills and reveals the translation row under the tapped text; any other value
        // shows nothing, but the dialog is still hidden.
        when (translateTarget) {
            1 -> run {
                val textView: CustomTextView = requireView().findViewById(R.id.tvWordTranslation)
                val s = result.translatedText
                textView.text = s
                textView.visibility = View.VISIBLE
            }
            2 -> run {
                val textView: CustomTextView = requireView().findViewById(R.id.tvMeaningTranslation)
                val s = result.translatedText
                textView.text = s
                textView.visibility = View.VISIBLE
            }
            3 -> run {
                val textView: CustomTextView = requireView().findViewById(R.id.tvExampleTranslation)
                val s = result.translatedText
                textView.text = s
                textView.visibility = View.VISIBLE
            }
        }
        LoadingDialog.hideLoading()
    }

    companion object {
        /**
         * Stores the id under "word_id", the key initViews reads, so the id survives the fragment
         * being recreated from its arguments.
         */
        fun newInstance(wordId: Int): WordDetailFragment {
            val wordDetailFragment = WordDetailFragment()
            val args = Bundle()
            args.putInt("word_id", wordId)
            wordDetailFragment.arguments = args
            return wordDetailFragment
        }
    }
}
