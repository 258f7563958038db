/*
 * Looks up the three row views of item_word once when the holder is made, so each bind can set
 * their text and click listeners without searching the view tree again.
 */
package ielts.vocabulary.worddetail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ielts.vocabulary.advanced.R

class WordViewHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {
    var partOfSpeechView: TextView = itemView.findViewById(R.id.tv_part_of_speech)
    var wordView: TextView = itemView.findViewById(R.id.tv_word)
    var soundIcon: ImageView = itemView.findViewById(R.id.img_sound)
}
