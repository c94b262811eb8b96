/*
 * Draws the today tab's date-range icon, described by the localized "tab_today" text and scaled up
 * 1.15 times while selected.
 */
package com.raldavio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

import com.raldavio.data.Localization

@Composable
internal fun TodayTabIcon(appLanguage: String, todaySelected: Boolean) {
    Icon(
        imageVector = Icons.Default.DateRange,
        contentDescription = Localization.get("tab_today", appLanguage),
        modifier = Modifier.graphicsLayer {
            // Both axes share one factor so the icon keeps its shape; layout size stays the same.
            scaleX = if (todaySelected) 1.15f else 1.0f
            scaleY = if (todaySelected) 1.15f else 1.0f
        }
    )
}
