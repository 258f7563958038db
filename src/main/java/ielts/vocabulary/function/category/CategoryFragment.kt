/*
 * Lists the lessons from VocabularyDao in a vertical RecyclerView and serves as the adapter's
 * ItemActionListener. initViews loads the lessons once into cs and hands that same list to
 * CategoryAdapter, and the callbacks later read cs by the reported position. A row tap opens
 * ListWordActivity for that lesson. The row's test button opens a bottom dialog that starts
 * TestActivity with a test type.
 */
package ielts.vocabulary.function.category

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseFragment
import ielts.vocabulary.common.baseclass.ItemActionListener
import ielts.vocabulary.common.customview.CustomTextView
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.function.test.TestActivity
import ielts.vocabulary.model.Lesson

class CategoryFragment :
    BaseFragment(R.layout.fragment_category),ItemActionListener {
    var cs: ArrayList<Lesson>? = null
    var vocabularyDb: VocabularyDao? = null
    var adapter: CategoryAdapter? = null
    override fun initViews(savedInstanceState: Bundle?) {
        // activity!! throws if the fragment has no activity when initViews runs.
        vocabularyDb = VocabularyDao(activity!!)
        cs = vocabularyDb!!.getAllLessons()
        val manager = LinearLayoutManager(activity)
        manager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        // When getAllLessons returns null, the RecyclerView gets no adapter and shows no rows.
        if (cs != null) {
            adapter = CategoryAdapter(cs!!,this)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }

    override fun onItemClick(position: Int) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemDelete(position: Int) {
        // The Lesson goes in the "LESSON" extra, which ListWordActivity reads back with
        // getSerializableExtra.
        val intent =
            Intent(activity, ListWordActivity::class.java).putExtra("LESSON", cs?.get(position))
        startActivity(intent)
    }

    override fun onItemEdit(position: Int) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let {
            it.setGravity(Gravity.BOTTOM)
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Bottom gravity, a transparent background and the MATCH_PARENT width set just before show
        // make the dialog a full-width sheet along the bottom of the screen.
        dialog.setContentView(R.layout.dialog_select_test_type)
        dialog.window?.let {
            it.setWindowAnimations(R.style.DialogAnimation)
        }
        val btnMeaningTest = dialog.findViewById<CustomTextView>(R.id.btn_meaning_test)
        val btnSentenseTest = dialog.findViewById<CustomTextView>(R.id.btn_sentense_test)
        btnMeaningTest.setOnClickListener {
            dialog.dismiss()
            // The meaning button sends TYPE 0 and the sentence button below sends TYPE 1, both
            // with the same lesson.
            val intent = Intent(activity, TestActivity::class.java).putExtra("LESSON", cs?.get(position)).putExtra("TYPE",0)
            startActivity(intent)
        }
        btnSentenseTest.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, TestActivity::class.java).putExtra("LESSON", cs?.get(position)).putExtra("TYPE",1)
            startActivity(intent)
        }
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }
}
