/*
 * Shows a dropdown for choosing a Bible version: a read-only field names the current version, and
 * a menu lists every entry of bibleVersions. Each pair is matched by its first element against the
 * stored preference and shown by its second. Whether the menu is open is held in versionExpanded,
 * which is read and written only through the two private helpers at the bottom. When an item is
 * picked, the preference is saved, the menu closes and updateTrigger is bumped to force
 * recomposition.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager

/**
 * Holds the state and data the menu needs, so that the body can be invoked inside an
 * ExposedDropdownMenuBox without passing them again.
 */
@OptIn(ExperimentalMaterial3Api::class)
private class BibleVersionMenuBoxContent(
    private val prefs: PreferencesManager,
    private val bibleVersions: List<Pair<String, String>>,
    private val appLanguage: String,
    private val versionExpanded: MutableState<Boolean>,
    private val updateTrigger: MutableIntState
) {
    /**
     * Declared as an extension on ExposedDropdownMenuBoxScope so that menuAnchor and
     * ExposedDropdownMenu resolve; this means it can only be called from inside that box's
     * content.
     */
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        // Read from prefs each time this body runs, not kept in local state.
        val currentBibleVersion = prefs.bibleVersion
        // Falls back to the raw stored id when no pair matches; for example, a stored "xyz" that
        // is not in the list is shown as "xyz".
        val currentVersionName = bibleVersions.find { it.first == currentBibleVersion }?.second ?: currentBibleVersion
        // Typing is disabled, so the shown value changes only through the menu items below.
        OutlinedTextField(
            value = currentVersionName,
            onValueChange = {},
            readOnly = true,
            label = { Text(Localization.get("config_bible_version", appLanguage)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isVersionExpanded(versionExpanded)) },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = MaterialTheme.colorScheme.outline
            )
        )
        
        // Opening follows versionExpanded; a dismiss, such as a tap outside, only closes it and
        // leaves the preference untouched.
        ExposedDropdownMenu(
            expanded = isVersionExpanded(versionExpanded),
            onDismissRequest = { setVersionExpanded(versionExpanded, false) }
        ) {
            // Items keep the list's order; each click saves v.first, closes the menu, then bumps
            // updateTrigger, in that order.
            bibleVersions.forEach { v -> 
                DropdownMenuItem(
                    text = { Text(v.second) },
                    onClick = { 
                        prefs.bibleVersion = v.first
                        setVersionExpanded(versionExpanded, false)
                        updateTrigger.intValue++ // Forzar recomposición
                    }
                )
            }
        }
    }
}

/**
 * Reads the expansion flag, so a composable that calls it recomposes when the flag changes.
 */
private fun isVersionExpanded(versionExpanded: MutableState<Boolean>): Boolean = versionExpanded.value

private fun setVersionExpanded(versionExpanded: MutableState<Boolean>, expanded: Boolean) {
    // Writing the state triggers recomposition of everything that read it.
    versionExpanded.value = expanded
}
