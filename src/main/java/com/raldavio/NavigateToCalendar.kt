/*
 * Wraps navigation to the "calendar" route in a no-argument function object, so it can be handed
 * over as a plain click callback.
 */
package com.raldavio

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

internal class NavigateToCalendar(val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("calendar") {
            // Pop back to the graph's start destination, keeping its state
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            // With restoreState, reselecting the tab reuses the top entry and brings back its
            // previously saved state instead of stacking a duplicate.
            launchSingleTop = true
            restoreState = true
        }
    }
}
