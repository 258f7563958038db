/*
 * Binds each Word in the list it shares with its fragment into a WordViewHolder row, showing the
 * word's type and text. Taps go to the ItemActionListener: a tap on the sound icon plays an
 * animation and calls onItemClick, and a tap on the whole row calls onItemDelete. The row count is
 * read from that list, so the owner changes the list and then notifies.
 */
package ielts.vocabulary.worddetail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.ItemActionListener
import ielts.vocabulary.model.Word

class WordAdapter(
    var arrWords: ArrayList<Word>,
    var listener: ItemActionListener
) : RecyclerView.Adapter<WordViewHolder>() {

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val word = arrWords[position]
        holder.partOfSpeechView.text = word.type
        holder.wordView.text = word.word
        // The position is captured when the row is bound and handed to the listener, which uses it
        // as an index into its own list.
        holder.soundIcon.setOnClickListener {
            holder.soundIcon.startAnimation(AnimationUtils.loadAnimation(holder.soundIcon.context, R.anim.image_click))
            listener.onItemClick(position)
        }
        holder.itemView.setOnClickListener {
            listener.onItemDelete(position)
        }
    }

    override fun getItemCount(): Int {
        return arrWords.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_word, parent, false)
        return WordViewHolder(itemView)
    }
}
