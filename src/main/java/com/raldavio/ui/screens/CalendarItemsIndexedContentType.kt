/*
 * Builds a lambda that reads the indexed item, then returns null.
 */
package com.raldavio.ui.screens

import androidx.compose.runtime.Composable

@Composable
private fun CalendarItemsIndexedContentType(items: List<Any>): (index: Int) -> Unit? {

    return { index -> items[index]; null }
}
