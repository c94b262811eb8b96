/*
 * Renders the Progress tab by forwarding the repository, preferences, reset callback and language
 * to ProgressScreen when the destination is shown.
 */
package com.raldavio

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager
import com.raldavio.ui.screens.ProgressScreen

/** The "Progress" tab. */
class ProgressPage(
    private val repository: BiblePlanRepository,
    private val prefs: PreferencesManager,
    private val onResetPlan: () -> Unit,
    private val appLanguage: String
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // onResetPlan is passed through unchanged, so the code that built this page decides what a
        // reset does.
        ProgressScreen(repository, prefs, onResetPlan, appLanguage)
    }
}
