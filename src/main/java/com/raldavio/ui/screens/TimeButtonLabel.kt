/*
 * Draws a preformatted time string as a bold, title-sized label in the theme's secondary color,
 * for use inside a button row.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class TimeButtonLabel(
    private val timeText: String
) {
    /**
     * The RowScope receiver limits calls to a row's content, such as a button's content lambda;
     * the text is shown as given, with no formatting.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = timeText,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.secondary
        )
    }
}
