/*
 * Bottom sheet base that gives every subclass the same style: getTheme supplies the style and
 * onCreateDialog builds the sheet dialog with it.
 */
package ielts.vocabulary.common.customview

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ielts.vocabulary.advanced.R

open class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme reads getTheme(), so a subclass that overrides it changes this dialog's style.
        val dialog = BottomSheetDialog(requireContext(), theme)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
