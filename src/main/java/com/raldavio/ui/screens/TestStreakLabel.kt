/*
 * Draws the test streak button's localized caption in the same bold, centered, single-line style
 * as the reminder label.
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
internal fun RowScope.TestStreakLabel(appLanguage: String) {
    // Only the localization key differs from TestReminderLabel, so change both together to keep
    // the two buttons matched.
    Text(
        Localization.get("settings_notifications_test_streak", appLanguage),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1
    )
}
