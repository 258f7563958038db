package ielts.vocabulary.common.baseclass

/**
 * List row callback: click is required, while edit and delete default to doing nothing.
 */
interface ItemActionListener {

    fun onItemEdit(position: Int) {}

    fun onItemDelete(position: Int) {}

    fun onItemClick(position: Int)
}
