/*
 * Opens the date picker by setting the shared visibility flag to true.
 */
package com.raldavio.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
