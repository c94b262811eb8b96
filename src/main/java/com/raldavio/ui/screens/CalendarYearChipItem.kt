/*
 * Produces the item content for a lazy list of year filter chips, one for each entry of years.
 * Unlike the month chips, selection is stored as the year string itself. selectedYearState must
 * therefore equal an entry of years exactly for any chip to appear selected. Clicking a chip
 * writes its string into the shared state.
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
private fun CalendarYearChipItem(
    years: List<String>,
    selectedYearState: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit {

    return { index ->
        val year = years[index]
        // Reading the state here makes each chip recompose when another chip's click changes it.
        val selectedYear = selectedYearState.value
        // This is an exact string match, so a value with extra spaces or other formatting selects
        // nothing.
        val isSelected = selectedYear == year
        // The styling matches the month chips: a bold label, primary colours when selected, and a
        // faint 40% outline otherwise.
        FilterChip(
            selected = isSelected,
            onClick = { selectedYearState.value = year },
            label = { Text(text = year, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal) },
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
