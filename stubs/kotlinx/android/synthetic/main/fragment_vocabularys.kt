// Stands in for the retired kotlin-android-extensions accessors of fragment_vocabularys.xml.
package kotlinx.android.synthetic.main.fragment_vocabularys

import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import ielts.vocabulary.advanced.R

/**
 * Each read looks the view up again, whereas the extensions cached views per fragment.
 */
val Fragment.edtSearchInput: EditText get() = requireView().findViewById(R.id.edtSearchInput)
val Fragment.tabLayout: TabLayout get() = requireView().findViewById(R.id.tabLayout)
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
