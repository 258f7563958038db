/*
 * Binds a list of Lesson records to item_category rows. Each row shows the lesson name, its total
 * word count and a thumbnail chosen by lesson id. The adapter reads the list by position on every
 * bind. Taps on a row and on its random-test button go to the ItemActionListener with the bound
 * position; CategoryFragment, which passes itself as that listener, then opens the word list or
 * the test-type dialog.
 */
package ielts.vocabulary.function.category

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.ItemActionListener
import ielts.vocabulary.model.Lesson

/**
 * arrCategory is stored as given, not copied, so the adapter and its caller share one list and
 * getItemCount reads its current size.
 */
class CategoryAdapter(
    var arrCategory: ArrayList<Lesson>,
    var listener: ItemActionListener
) :
    RecyclerView.Adapter<CategoryViewHolder>() {
    override fun getItemCount(): Int {
        return arrCategory.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the root LayoutParams of the layout are resolved against it.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = arrCategory[position]
        holder.nameView.text = item.name
        // total_word is turned into a String first, because handing an Int to setText would be
        // taken as a string resource id.
        holder.numberView.text = item.total_word.toString()
        // Lesson ids 1 to 11 use the drawable with the same number, id 12 uses lesson_19, and ids
        // 13 to 19 use the drawable numbered one lower (id 15 gives lesson_14). For any other id
        // no branch runs, and the ImageView keeps whatever drawable it already had from inflation
        // or an earlier bind.
        when (item.id) {
            1 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_1
                )
            )
            2 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_2
                )
            )
            3 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_3
                )
            )
            4 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_4
                )
            )
            5 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_5
                )
            )
            6 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_6
                )
            )
            7 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_7
                )
            )
            8 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_8
                )
            )
            9 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_9
                )
            )
            10 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_10
                )
            )
            11 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_11
                )
            )
            12 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_19
                )
            )
            13 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_12
                )
            )
            14 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_13
                )
            )
            15 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_14
                )
            )
            16 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_15
                )
            )
            17 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_16
                )
            )
            18 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_17
                )
            )
            19 -> holder.thumbView.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.thumbView.context,
                    R.drawable.lesson_18
                )
            )
        }
        // position is captured at bind time, so a row tap reports the index the row had when it
        // was bound; the fragment answers onItemDelete by opening that lesson's word list.
        holder.itemView.setOnClickListener {
            listener.onItemDelete(position)
        }
        // The button has its own listener, so tapping it reports onItemEdit instead of the row's
        // onItemDelete.
        holder.randomTestButton.setOnClickListener {
            listener.onItemEdit(position)
        }
    }
}
