/*
 * A dialog fragment listing six target languages, each row with a flag found from the language
 * code. Tapping a row passes that Language to the listener and dismisses the dialog. Cancelling
 * calls the listener's onSettingsLanguageChange instead. The listener is a plain field set by
 * setLanguageChangeListener and is not saved, so a recreated fragment has none until it is set
 * again.
 */
package ielts.vocabulary.translate

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ielts.vocabulary.advanced.R
import ielts.vocabulary.model.Language

// Lists the target languages with their flags; a pick goes to the listener.
class LanguageDialog : DialogFragment() {
    private var listener: LanguageChangeListener? = null
    /**
     * Row positions index straight into this list in both getView and the click listener, so its
     * order is the order shown.
     */
    private val languages = listOf(
        Language("vi", "Vietnamese", "vi"),
        Language("es", "Spanish", "es"),
        Language("fr", "French", "fr"),
        Language("de", "German", "de"),
        Language("ja", "Japanese", "ja"),
        Language("ko", "Korean", "ko")
    )

    fun setLanguageChangeListener(listener: LanguageChangeListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_language, container, false)
        val listView = view.findViewById<ListView>(R.id.lv_language)
        listView.adapter = object : ArrayAdapter<Language>(requireContext(), R.layout.item_language, languages) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Recycled rows are reused as they are. Both views below are rewritten every time,
                // so no old flag or name remains.
                val row = convertView
                    ?: LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
                val language = languages[position]
                // Flags come from drawables named flag_ plus the code, e.g. flag_vi. A missing
                // drawable gives id 0, and then no image is shown.
                val flag = parent.context.resources.getIdentifier(
                    "flag_${language.code}", "drawable", parent.context.packageName
                )
                row.findViewById<ImageView>(R.id.img_flag).setImageResource(flag)
                row.findViewById<TextView>(R.id.tv_language_name).text = language.name
                return row
            }
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            listener?.onLanguageSelected(languages[position])
            // The listener runs before the dismiss. Dismissing does not trigger onCancel, so a
            // pick never also reports a cancel.
            dismiss()
        }
        return view
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back or a touch outside the dialog cancels it. The listener is told so it can react
        // without a new language.
        listener?.onSettingsLanguageChange()
    }
}
