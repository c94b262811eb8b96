/*
 * Renders the Calendar tab from a navigation destination by forwarding the stored repository,
 * preferences and language to CalendarScreen.
 */
package com.raldavio

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager
import com.raldavio.ui.screens.CalendarScreen

/** The "Calendar" tab. */
class CalendarPage(
    private val repository: BiblePlanRepository,
    private val prefs: PreferencesManager,
    private val appLanguage: String
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The arguments are fixed at construction, so each recomposition passes the same
        // repository and prefs instances.
        CalendarScreen(repository, prefs, appLanguage)
    }
}
