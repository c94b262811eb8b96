/*
 * Turns an index into a content type by applying the item-based function to that item. The index
 * must be within items.
 */
package com.raldavio.ui.screens

class BlogScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
