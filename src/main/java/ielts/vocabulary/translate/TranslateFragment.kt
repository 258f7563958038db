/*
 * Bottom-sheet screen that takes text, prefilled from the clipboard, and asks TranslatePresenter
 * to translate it between a stored source language and a chosen target language. Both language
 * codes are loaded from AppPreferences when the view is created, and picking a new target in
 * LanguageDialog updates the label, the code and the stored preference. Pressing translate checks
 * the input and connectivity, shows a reusable full-screen loading dialog and hands off to the
 * presenter. The presenter later calls showTranslation or showError, and both of them hide the
 * dialog and do nothing once the fragment is no longer added.
 */
package ielts.vocabulary.translate

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import io.reactivex.disposables.CompositeDisposable
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.customview.BaseBottomSheetFragment
import ielts.vocabulary.common.customview.CustomTextView
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.support.AppUtilsHolder
import ielts.vocabulary.model.LanguageTool
import ielts.vocabulary.model.Translation
import java.io.IOException
import java.net.SocketTimeoutException

class TranslateFragment : BaseBottomSheetFragment(), TranslateView {

    /**
     * Created in onCreate; because it is nullable, every later use goes through ?. and is skipped
     * instead of throwing.
     */
    var languageStore: AppPreferences? = null
    lateinit var translatePresenter: TranslatePresenter
    /**
     * Built on the first showLoadingDialog call and reused afterwards, so every access is guarded
     * by isInitialized.
     */
    lateinit var progressDialog: Dialog

    val disposables = CompositeDisposable()
    /**
     * An empty code means no language is known yet; the translate button refuses to send until
     * both codes are non-empty.
     */
    var sourceLanguageCode = ""
    var targetLanguageCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not attached when onCreate runs.
        languageStore = AppPreferences(activity!!)
        translatePresenter = TranslatePresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_translate, container, false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sourceLanguage = languageStore?.getDefaultLanguageTool()
        if (sourceLanguage != null) {
            requireView().findViewById<CustomTextView>(R.id.tv_source_language).text = sourceLanguage.name
            sourceLanguageCode = sourceLanguage.language
        }
        val targetLanguage = languageStore?.getTargetLanguageTool()
        if (targetLanguage != null) {
            requireView().findViewById<CustomTextView>(R.id.tv_target_language).text = targetLanguage.name
            targetLanguageCode = targetLanguage.language
        }
        // Fills the input with the clipboard's text, with HTML converted to plain text; a null
        // result leaves the field as it was.
        if (readClipboardText() != null) {
            requireView().findViewById<EditText>(R.id.edt_input).setText(readClipboardText())
        }
        requireView().findViewById<LinearLayout>(R.id.layout_choose_language).setOnClickListener {
            showLanguagePicker()
        }
        requireView().findViewById<CustomTextView>(R.id.btn_translate).setOnClickListener {
            // Both codes are set only if stored preferences or the picker supplied them.
            if (requireView().findViewById<EditText>(R.id.edt_input).text.toString().isNotEmpty() && sourceLanguageCode.isNotEmpty() && targetLanguageCode.isNotEmpty()) {
                if (AppUtilsHolder.isNetworkAvailable(activity!!)) {
                    // Shown before the request starts; the presenter's callback, showTranslation
                    // or showError, is what dismisses it.
                    showLoadingDialog()
                    translatePresenter.translate(requireView().findViewById<EditText>(R.id.edt_input).text.toString().trim(), sourceLanguageCode, targetLanguageCode)
                } else {
                    Toast.makeText(activity!!, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity!!, getString(R.string.msg_not_input_data), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showLanguagePicker() {
        val languageDialog = LanguageDialog()
        // Only the target side can be changed here; the source code keeps whatever onViewCreated
        // loaded.
        languageDialog.setLanguageChangeListener(object : LanguageChangeListener {
            override fun onLanguageSelected(language: ielts.vocabulary.model.Language) {
                requireView().findViewById<CustomTextView>(R.id.tv_target_language).text = language.name
                targetLanguageCode = language.language
                // Persisting the choice means the next onViewCreated restores this target.
                languageStore?.setTargetLanguageTool(LanguageTool(targetLanguageCode, language.name))
            }

        })
        languageDialog.show(childFragmentManager, "")
    }

    override fun onDestroyView() {
        // Dismisses the loading dialog so it does not stay on screen after the fragment's view is
        // gone.
        hideLoadingDialog()
        super.onDestroyView()
    }

    private fun showLoadingDialog() {
        // Setup runs once; later calls only reshow the existing dialog.
        if (!this::progressDialog.isInitialized) {
            progressDialog = Dialog(activity!!)
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Cancelable, so the user can close it with back, but the request keeps running and
            // its callback still arrives.
            progressDialog.setCancelable(true)
            progressDialog.setContentView(R.layout.dialog_loading)
            if (progressDialog.window != null) {
                val wl = WindowManager.LayoutParams()
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT
                wl.height = ViewGroup.LayoutParams.MATCH_PARENT
                // The dialog is shown first, and only then are the full-screen size and background
                // applied to its window.
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
                progressDialog.window?.attributes = wl
                progressDialog.window?.setBackgroundDrawableResource(R.color.bg_dialog)
            }
        } else {
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }
    }

    private fun hideLoadingDialog() {
        // Reading a lateinit property before assignment throws in Kotlin, which can happen when
        // the view is destroyed before any translation was requested.
        if (this::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Returns the first clip item as plain text, or null when there is no clip, the clip has
     * another MIME type, or any step throws.
     */
    private fun readClipboardText(): String? {
        return try {
            val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (clipboard.hasPrimaryClip()) {
                val description = clipboard.primaryClipDescription
                val clipData = clipboard.primaryClip
                if (clipData != null && description != null) {
                    when {
                        description.hasMimeType("text/plain") -> {
                            clipData.getItemAt(0).text.toString()
                        }
                        description.hasMimeType("text/html") -> {
                            // FROM_HTML_MODE_LEGACY needs API 24 (N), so older devices use the
                            // one-argument overload; either way tags are stripped, so <b>hi</b>
                            // becomes hi.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(
                                    clipData.getItemAt(0).text.toString(),
                                    Html.FROM_HTML_MODE_LEGACY
                                ).toString()
                            } else {
                                Html.fromHtml(clipData.getItemAt(0).text.toString())
                                    .toString()
                            }
                        }
                        else -> null
                    }
                } else null
            } else null
        } catch (e: Exception) {
            null
        }
    }

    override fun showError(throwable: Throwable) {
        // The callback can arrive after the fragment is detached, when activity!! would throw, so
        // nothing is done then.
        if (isAdded) {
            hideLoadingDialog()
            // SocketTimeoutException is itself an IOException, so it has to be matched first or a
            // timeout would get the server or no-internet message.
            when (throwable) {
                is SocketTimeoutException -> {
                    Toast.makeText(activity!!, getString(R.string.msg_time_out), Toast.LENGTH_SHORT).show()
                }
                is IOException -> {
                    // An IOException while the network is up is reported as a server problem;
                    // otherwise it is treated as lost connectivity.
                    if (AppUtilsHolder.isNetworkAvailable(activity!!)) {
                        Toast.makeText(activity!!, "A server error occurred!\nPlease contact Acme Devs.", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity!!, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
                    }
                }
                else -> {
                    // Also reached by the bare Throwable that fetchLanguages sends for a non-200
                    // response.
                    Toast.makeText(activity!!, "A server error occurred!\nPlease try again or contact Acme Devs.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun showTranslation(translation: Translation) {
        if (isAdded) {
            hideLoadingDialog()
            // Rendered as HTML because the presenter turns newlines into <br> tags before sending.
            AppUtilsHolder.setHtmlText(requireView().findViewById<CustomTextView>(R.id.tv_response_data), translation.translatedText)
        }
    }

}
