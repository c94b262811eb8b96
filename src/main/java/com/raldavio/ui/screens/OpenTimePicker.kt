/*
 * Wraps a callback as a no-argument function object that just calls it.
 */
package com.raldavio.ui.screens

internal class OpenTimePicker(
    private val showTimePicker: () -> Unit
) : () -> Unit {
    override fun invoke() {
        showTimePicker()
    }
}
