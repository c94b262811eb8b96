/*
 * Renders the Today tab, which the navigation bar also selects when there is no route, by
 * forwarding the repository, preferences and language to TodayScreen.
 */
package com.raldavio

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager
import com.raldavio.ui.screens.TodayScreen

/** The "Today" tab. */
class TodayPage(
    private val repository: BiblePlanRepository,
    private val prefs: PreferencesManager,
    private val appLanguage: String
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // All three arguments are fixed when the page is constructed.
        TodayScreen(repository, prefs, appLanguage)
    }
}
