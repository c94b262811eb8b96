/*
 * Maps an index to its item's key, and an out-of-range index throws.
 */
package com.raldavio.ui.screens

class BlogScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
