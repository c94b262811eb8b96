/*
 * Navigates to the "settings" route as a no-argument callback, with the same back-stack handling
 * as the calendar route but via PopUpToSaveState.
 */
package com.raldavio

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

internal class NavigateToSettings(val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("settings") {
            popUpTo(navController.graph.findStartDestination().id, PopUpToSaveState)
            launchSingleTop = true
            restoreState = true
        }
    }
}
