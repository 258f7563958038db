// Stands in for the retired kotlin-android-extensions accessors of fragment_favorite.xml.
package kotlinx.android.synthetic.main.fragment_favorite

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ielts.vocabulary.advanced.R

val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.wordCount: TextView get() = requireView().findViewById(R.id.wordCount)
