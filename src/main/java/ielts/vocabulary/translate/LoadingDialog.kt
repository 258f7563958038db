/*
 * Keeps one progress dialog in a singleton. showLoading does nothing while a dialog is visible.
 * hideLoading dismisses the dialog and drops the reference.
 */
package ielts.vocabulary.translate

import android.app.Dialog
import android.content.Context
import android.view.Window
import ielts.vocabulary.advanced.R

// One shared progress dialog: shown at most once at a time.
object LoadingDialog {
    private var dialog: Dialog? = null

    fun showLoading(context: Context) {
        if (dialog?.isShowing == true) return
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_loading)
            show()
        }
    }

    fun hideLoading() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        // Cleared even when the dialog is not showing, so the object stops holding the Context the
        // dialog was built with.
        dialog = null
    }
}
