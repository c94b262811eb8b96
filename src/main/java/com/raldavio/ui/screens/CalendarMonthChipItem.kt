/*
 * Produces the item content for a lazy list of month filter chips, one for each entry of
 * availableMonths. All chips share selectedMonthState and compare their own index, as a string,
 * against it, while the label shows the month text. Clicking chip 2 writes "2" into the state, and
 * the chip whose index matches is then drawn as selected.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun CalendarMonthChipItem(
    availableMonths: List<String>,
    selectedMonthState: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit {

    return { index ->
        // The selected month is stored as the index of the chip in the list
        val monthValue = index.toString()
        // The index must lie within availableMonths, or this lookup throws.
        val monthText = availableMonths[index]
        // Reading the state inside the item lambda lets the chip recompose when another chip's
        // click changes it.
        val selectedMonth = selectedMonthState.value
        // A state of "0" selects only the first chip; a state holding a month name would match no
        // chip.
        val isSelected = selectedMonth == monthValue

        // The selected chip gets a bold label, the primary-container fill and a primary border;
        // other chips keep an outline at 40% alpha.
        FilterChip(
            selected = isSelected,
            onClick = { selectedMonthState.value = monthValue },
            label = { Text(text = monthText, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal) },
            shape = RoundedCornerShape(12.dp),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer
            ),
            border = FilterChipDefaults.filterChipBorder(
                enabled = true,
                selected = isSelected,
                borderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                selectedBorderColor = MaterialTheme.colorScheme.primary,
                borderWidth = 1.dp,
                selectedBorderWidth = 1.dp
            )
        )
    }
}
