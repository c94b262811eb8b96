/*
 * Shows the calendar tab's caption, looked up under "tab_calendar" for the app language, in bold
 * only while the tab is selected.
 */
package com.raldavio

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.raldavio.data.Localization

@Composable
internal fun CalendarTabLabel(appLanguage: String, calendarSelected: Boolean) {
    Text(
        text = Localization.get("tab_calendar", appLanguage),
        fontWeight = if (calendarSelected) FontWeight.Bold else FontWeight.Normal
    )
}
