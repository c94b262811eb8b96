/*
 * Draws the calendar tab's list icon, described for accessibility by the text looked up under
 * "tab_calendar" for the app language, and enlarged while the tab is selected.
 */
package com.raldavio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

import com.raldavio.data.Localization

@Composable
internal fun CalendarTabIcon(appLanguage: String, calendarSelected: Boolean) {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.List,
        contentDescription = Localization.get("tab_calendar", appLanguage),
        modifier = Modifier.graphicsLayer {
            // Both axes use the same factor, so the icon grows evenly; graphicsLayer scales only
            // the drawing and leaves layout size unchanged.
            scaleX = if (calendarSelected) 1.15f else 1.0f
            scaleY = if (calendarSelected) 1.15f else 1.0f
        }
    )
}
