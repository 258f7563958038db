/*
 * Feeds a ViewPager2 one WordDetailFragment per word, built from the _id at the pager position;
 * the page count is the current size of words.
 */
package ielts.vocabulary.function.category

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import ielts.vocabulary.model.Word

class WordPagerAdapter(
    arrWords: ArrayList<Word>,
    fm: FragmentActivity
) : FragmentStateAdapter(fm) {
    var words : ArrayList<Word>

    init {
        this.words = arrWords
    }

    override fun createFragment(position: Int): Fragment {
        return WordDetailFragment.newInstance(words[position]._id)
    }

    override fun getItemCount(): Int {
        return words.size
    }

}
