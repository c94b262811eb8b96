/*
 * Draws the settings tab's icon, described by the localized "tab_settings" text and drawn 1.15
 * times larger on each axis while selected.
 */
package com.raldavio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

import com.raldavio.data.Localization

@Composable
internal fun SettingsTabIcon(appLanguage: String, settingsSelected: Boolean) {
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = Localization.get("tab_settings", appLanguage),
        modifier = Modifier.graphicsLayer {
            // The scaling happens at draw time only, so a selected tab does not push neighbouring
            // items aside.
            scaleX = if (settingsSelected) 1.15f else 1.0f
            scaleY = if (settingsSelected) 1.15f else 1.0f
        }
    )
}
