/*
 * Draws the test reminder button's localized caption in bold 14 sp text, centered and limited to
 * one line within the row.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.raldavio.data.Localization

@Composable
internal fun RowScope.TestReminderLabel(appLanguage: String) {
    // The one-line limit stops long translations from making the button taller.
    Text(
        Localization.get("settings_notifications_test_reminder", appLanguage),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
}
