/*
 * Draws five navigation bar items, one for each top-level route ("today", "calendar", "blog",
 * "progress", "settings"), and marks an item selected when currentRoute equals its route. Each
 * item computes its selection flag once per recomposition and uses it three ways: as the item's
 * selected state, to enlarge the icon by 15% and to make the label bold. Every click navigates
 * with the same options (pop to the graph's start destination while saving state, single top,
 * restore state), so switching tabs swaps saved stacks instead of piling entries up. Labels and
 * icon content descriptions come from Localization, using a key for each tab and appLanguage. The
 * class holds no state of its own, so a new selection needs a new currentRoute from the caller.
 */
package com.raldavio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import com.raldavio.data.Localization

/**
 * Content for the Material 3 navigation bar: the five tab items with their
 * icons, localized labels and route-based selection state.
 */
class NavBarContent(
    private val currentRoute: String?,
    private val navController: NavHostController,
    private val appLanguage: String
) {
    /**
     * The RowScope receiver is needed because NavigationBarItem is a RowScope extension, so this
     * must be called inside a NavigationBar's content.
     */
    @Composable
    operator fun RowScope.invoke() {
        // A null route highlights Today, so Today is selected when there is no current
        // destination; the other tabs compare only exact strings.
        val todaySelected = currentRoute == "today" || currentRoute == null
        NavigationBarItem(
            selected = todaySelected,
            onClick = {
                navController.navigate("today") {
                    // Pops every entry above the graph's start destination and saves their state,
                    // so switching tabs never stacks one tab on top of another and the saved stack
                    // can come back later.
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    // Tapping the tab that is already on top does not push a second copy of it.
                    launchSingleTop = true
                    // Restores the back stack that was saved for this route when the user last
                    // left it through popUpTo with saveState.
                    restoreState = true
                }
            },
            icon = {
                Icon(Icons.Default.CalendarToday,
                    contentDescription = Localization.get("tab_today", appLanguage),
                    modifier = Modifier.graphicsLayer {
                        // graphicsLayer scales only the drawn icon and not its measured size, so a
                        // selected 24dp icon draws at about 27.6dp (24 × 1.15) without shifting
                        // the row.
                        scaleX = if (todaySelected) 1.15f else 1.0f
                        scaleY = if (todaySelected) 1.15f else 1.0f
                    })
            },
            label = {
                Text(
                    Localization.get("tab_today", appLanguage),
                    fontWeight = if (todaySelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        )

        // Only the exact route string selects this item; it uses the same navigation options and
        // 1.15 scale as Today.
        val calendarSelected = currentRoute == "calendar"
        NavigationBarItem(
            selected = calendarSelected,
            onClick = {
                navController.navigate("calendar") {
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            },
            icon = {
                Icon(Icons.Default.CalendarMonth,
                    contentDescription = Localization.get("tab_calendar", appLanguage),
                    modifier = Modifier.graphicsLayer {
                        scaleX = if (calendarSelected) 1.15f else 1.0f
                        scaleY = if (calendarSelected) 1.15f else 1.0f
                    })
            },
            label = {
                Text(
                    Localization.get("tab_calendar", appLanguage),
                    fontWeight = if (calendarSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        )

        // Blog repeats the same pattern with its own route and the tab_blog key.
        val blogSelected = currentRoute == "blog"
        NavigationBarItem(
            selected = blogSelected,
            onClick = {
                navController.navigate("blog") {
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            },
            icon = {
                Icon(Icons.Default.Book,
                    contentDescription = Localization.get("tab_blog", appLanguage),
                    modifier = Modifier.graphicsLayer {
                        scaleX = if (blogSelected) 1.15f else 1.0f
                        scaleY = if (blogSelected) 1.15f else 1.0f
                    })
            },
            label = {
                Text(
                    Localization.get("tab_blog", appLanguage),
                    fontWeight = if (blogSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        )

        // The route passed to navigate must name a destination in the host's graph, or Navigation
        // Compose throws IllegalArgumentException.
        val progressSelected = currentRoute == "progress"
        NavigationBarItem(
            selected = progressSelected,
            onClick = {
                navController.navigate("progress") {
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            },
            icon = {
                Icon(Icons.Default.BarChart,
                    contentDescription = Localization.get("tab_progress", appLanguage),
                    modifier = Modifier.graphicsLayer {
                        scaleX = if (progressSelected) 1.15f else 1.0f
                        scaleY = if (progressSelected) 1.15f else 1.0f
                    })
            },
            label = {
                Text(
                    Localization.get("tab_progress", appLanguage),
                    fontWeight = if (progressSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        )

        // If currentRoute matches none of the five routes, no item is selected, because only Today
        // also accepts null.
        val settingsSelected = currentRoute == "settings"
        NavigationBarItem(
            selected = settingsSelected,
            onClick = {
                navController.navigate("settings") {
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            },
            icon = {
                Icon(Icons.Default.Settings,
                    contentDescription = Localization.get("tab_settings", appLanguage),
                    modifier = Modifier.graphicsLayer {
                        scaleX = if (settingsSelected) 1.15f else 1.0f
                        scaleY = if (settingsSelected) 1.15f else 1.0f
                    })
            },
            label = {
                Text(
                    Localization.get("tab_settings", appLanguage),
                    fontWeight = if (settingsSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        )
    }
}
