/*
 * Holds one category row and looks up its name, word-count, thumbnail and test-button views once,
 * so CategoryAdapter can set them on every bind without searching again.
 */
package ielts.vocabulary.function.category

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ielts.vocabulary.advanced.R

class CategoryViewHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {
    var nameView: TextView = itemView.findViewById(R.id.tvCategoryName)
    var numberView:TextView=itemView.findViewById(R.id.tvNumberWord)
    var thumbView:ImageView=itemView.findViewById(R.id.imgThumb)
    var randomTestButton:TextView=itemView.findViewById(R.id.btnRandomTest)
}
