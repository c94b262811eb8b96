/*
 * Draws a read-only outlined field that shows the current Bible version and a dropdown list for
 * picking another. The caller supplies three MutableState holders: the selected version code, the
 * UI language and whether the menu is open. The field, the trailing arrow and the menu all read
 * the shared open flag. Picking an item writes its code into the selection and clears the flag.
 * Dismissing the menu only clears the flag. Each version is a (code, display name) pair. Only the
 * code is stored, and the name is looked up again for display.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldavio.data.Localization

@OptIn(ExperimentalMaterial3Api::class)
internal class VersionDropdownMenu(
    private val bibleVersions: List<Pair<String, String>>,
    private val selectedVersion: MutableState<String>,
    private val selectedLanguage: MutableState<String>,
    private val versionExpanded: MutableState<Boolean>
) {
    /**
     * Defined as an extension on ExposedDropdownMenuBoxScope, so it can only be called inside an
     * ExposedDropdownMenuBox; menuAnchor and ExposedDropdownMenu come from that scope.
     */
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        // Mostrar el nombre descriptivo de la versión seleccionada
        val selectedVersionName = bibleVersions.firstOrNull { it.first == selectedVersion.value }?.second ?: selectedVersion.value
        
        // Typing is ignored, so the displayed text changes only when selectedVersion changes.
        OutlinedTextField(
            value = selectedVersionName,
            onValueChange = {},
            readOnly = true,
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            label = VersionLabel(selectedLanguage = selectedLanguage),
            trailingIcon = VersionTrailingIcon(versionExpanded = versionExpanded),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = MaterialTheme.colorScheme.outline
            )
        )

        ExposedDropdownMenu(
            expanded = versionExpanded.value,
            onDismissRequest = remember { VersionDropdownDismiss(versionExpanded = versionExpanded) },
            content = VersionDropdownItems(
                bibleVersions = bibleVersions,
                selectedVersion = selectedVersion,
                versionExpanded = versionExpanded
            )
        )
    }
}

/** Field label in the selected language. */
private fun VersionLabel(selectedLanguage: MutableState<String>): @Composable () -> Unit = {
    Text(Localization.get("config_bible_version", selectedLanguage.value))
}

/** Open/closed arrow of the menu. */
@OptIn(ExperimentalMaterial3Api::class)
private fun VersionTrailingIcon(versionExpanded: MutableState<Boolean>): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = versionExpanded.value)
}

/**
 * Runs when the menu asks to be dismissed; it closes the menu and leaves the selection unchanged.
 */
private class VersionDropdownDismiss(
    private val versionExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        versionExpanded.value = false
    }
}

/** One item per version; a pick selects it and closes the menu. */
private fun VersionDropdownItems(
    bibleVersions: List<Pair<String, String>>,
    selectedVersion: MutableState<String>,
    versionExpanded: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit = {
    bibleVersions.forEach { (code, name) ->
        DropdownMenuItem(
            text = { Text(name) },
            onClick = {
                selectedVersion.value = code
                versionExpanded.value = false
            }
        )
    }
}
