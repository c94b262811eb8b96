/*
 * Adapts a two-argument key function into an index-only lambda by first looking up items[index].
 */
package com.raldavio.ui.screens

import androidx.compose.runtime.Composable

@Composable
private fun CalendarItemsIndexedKey(
    key: (index: Int, item: Any) -> Any,
    items: List<Any>
): (index: Int) -> Any {

    return { index -> key(index, items[index]) }
}
