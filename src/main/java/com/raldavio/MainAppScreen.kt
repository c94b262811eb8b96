/*
 * Builds the app shell once setup is done: a Scaffold whose bottom bar and navigation host share
 * one NavController, so tab taps and page changes go through the same back stack. Five routes are
 * registered, with "today" as the start page. A plan reset clears the stored plan first and then
 * calls back to the host. The first-run guide is drawn above everything and appears only until the
 * user dismisses it once.
 */
package com.raldavio

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager
import com.raldavio.ui.screens.SettingsScreen
import com.raldavio.ui.screens.UserGuideDialog

/** The five tabs with their bottom bar, and the first-run guide. */
@Composable
fun MainAppScreen(
    repository: BiblePlanRepository,
    preferencesManager: PreferencesManager,
    onResetApp: () -> Unit,
    currentLanguage: String,
    onLanguageChanged: (String) -> Unit,
    currentThemeMode: String,
    onThemeModeChanged: (String) -> Unit
) {
    val navController = rememberNavController()
    // Read from the back-stack state, so this function recomposes after each navigation and the
    // bar content receives the new route.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // Seeded from preferences only on first composition; after that, only the dismiss handler
    // below changes it.
    var showGuide by remember { mutableStateOf(!preferencesManager.hasSeenGuide()) }
    // Preferences are cleared before onResetApp runs, so whatever the host shows next already sees
    // no plan.
    val onResetPlan = {
        preferencesManager.resetPlan()
        onResetApp()
    }

    // innerPadding from the Scaffold is applied to the NavHost so page content is not drawn under
    // the bottom bar.
    Scaffold(
        bottomBar = {
            NavigationBar {
                with(NavBarContent(currentRoute, navController, currentLanguage)) { invoke() }
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "today",
            modifier = Modifier.padding(innerPadding)
        ) {
            // Each route builds its page object with the shared repository, preferences and
            // language, then invokes it with the back-stack entry.
            composable("today") { with(TodayPage(repository, preferencesManager, currentLanguage)) { invoke(it) } }
            composable("calendar") { with(CalendarPage(repository, preferencesManager, currentLanguage)) { invoke(it) } }
            composable("blog") { with(BlogPage(currentLanguage)) { invoke(it) } }
            composable("progress") {
                with(ProgressPage(repository, preferencesManager, onResetPlan, currentLanguage)) { invoke(it) }
            }
            composable("settings") {
                SettingsScreen(
                    repository, preferencesManager, onResetPlan, currentLanguage,
                    onLanguageChanged, currentThemeMode, onThemeModeChanged
                )
            }
        }
    }

    // Placed after the Scaffold so the dialog composes on top of it; dismissing persists the flag
    // before hiding, so the guide does not come back on the next start.
    if (showGuide) {
        UserGuideDialog(currentLanguage, isFirstRun = true, onDismiss = {
            preferencesManager.setSeenGuide(true)
            showGuide = false
        })
    }
}
