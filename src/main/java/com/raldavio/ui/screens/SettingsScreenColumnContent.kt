/*
 * Builds the settings column of a Compose screen, drawing all of its state and callbacks from
 * values passed in by the caller. SettingsScreenScope only reads that state and writes it back:
 * dropdown open flags, the user name and the update counter are MutableState objects owned
 * outside, so the caller keeps them across recompositions. Language and theme changes go out
 * through callbacks, while the user name and Bible version are written straight onto the
 * PreferencesManager. Incrementing updateTrigger makes Content read the stored Bible version again
 * and decode the profile picture file again. Both bottom buttons call prefs.markConfigured() and
 * then onResetPlan(), in that order.
 */
package com.raldavio.ui.screens

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager
import java.io.File

/**
 * Holds the caller's state holders, lists and callbacks so that Content() can take no parameters.
 * Each list pairs a stored code (first) with a display name (second), and each dropdown finds its
 * current display name by matching that code. appLanguage and appThemeMode are plain values, so a
 * new selection shows only once the caller builds the scope again with the new value.
 */
internal class SettingsScreenScope(
    private val userNameInput: MutableState<String>,
    private val prefs: PreferencesManager,
    private val langExpanded: MutableState<Boolean>,
    private val languages: List<Pair<String, String>>,
    private val onLanguageChange: (String) -> Unit,
    private val versionExpanded: MutableState<Boolean>,
    private val bibleVersions: List<Pair<String, String>>,
    private val themeExpanded: MutableState<Boolean>,
    private val themes: List<Pair<String, String>>,
    private val appThemeMode: String,
    private val onThemeModeChange: (String) -> Unit,
    private val onResetPlan: () -> Unit,
    private val appLanguage: String,
    private val formattedStartDate: String,
    private val useSundaysFree: Boolean,
    private val updateTrigger: MutableIntState,
    private val context: Context,
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>
) {

    /**
     * Lays out, from top to bottom, the title, the profile picture and name, three dropdowns, a
     * plan summary and the reset buttons. The opt-in is needed because ExposedDropdownMenuBox and
     * menuAnchor are experimental Material 3 APIs.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Title
            Text(
                text = Localization.get("config_title", appLanguage),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(Modifier.height(16.dp))

            // Profile Section (Photo + Name)
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Profile picture, reloaded whenever the update trigger changes
                val profileFile = remember(updateTrigger.intValue) {
                    // The key makes this File object be built again whenever updateTrigger
                    // changes. It holds only a path inside the app's private files directory, and
                    // the file may not exist.
                    File(context.filesDir, "profile_picture.jpg")
                }
                // Decoding happens only when updateTrigger.intValue changes, not on every
                // recomposition, so a newly written picture appears only after the counter is
                // bumped. The result is null in three cases: the file is missing, decodeFile
                // cannot decode it, or decoding throws. Null makes the camera icon show in place
                // of the photo.
                val profileImage = remember(updateTrigger.intValue) {
                    if (profileFile.exists()) {
                        try {
                            BitmapFactory.decodeFile(profileFile.absolutePath)?.asImageBitmap()
                        } catch (e: Exception) {
                            null
                        }
                    } else null
                }

                // Clipping comes before background, border and clickable, so the tint, the outline
                // and the touch ripple all stay inside the 90dp circle.
                Box(
                    modifier = Modifier
                        .size(90.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f))
                        .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f), CircleShape)
                        .clickable {
                            imagePickerLauncher.launch("image/*")
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // ContentScale.Crop fills the whole circle and trims the overflow, so
                    // non-square photos are not letterboxed.
                    if (profileImage != null) {
                        Image(
                            bitmap = profileImage,
                            contentDescription = "Profile Picture",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.CameraAlt,
                            contentDescription = "Select Photo",
                            modifier = Modifier.size(32.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))
                // Any language code without its own branch falls back to Spanish. For example,
                // "es" and an unknown "fr" both get "Toca para cambiar imagen".
                val tapToChangeText = when (appLanguage) {
                    "de" -> "Tippen, um das Bild zu ändern"
                    "en" -> "Tap to change picture"
                    "pt" -> "Toque para alterar a foto"
                    else -> "Toca para cambiar imagen"
                }
                // The caption is a second tap target that launches the same picker as the circle.
                Text(
                    text = tapToChangeText,
                    modifier = Modifier.clickable {
                        imagePickerLauncher.launch("image/*")
                    },
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // User Name Input Field
            OutlinedTextField(
                value = userNameInput.value,
                onValueChange = {
                    userNameInput.value = it
                    prefs.userName = it
                },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    val label = when (appLanguage) {
                        "es" -> "Tu nombre de usuario support"
                        "en" -> "Username support"
                        "de" -> "Benutzername support"
                        "pt" -> "Nome de usuário support"
                        else -> "Tu nombre de usuario support"
                    }
                    Text(label)
                },
                placeholder = {
                    val placeholder = when (appLanguage) {
                        "es" -> "Tu nombre (opcional)"
                        "en" -> "Your name (optional)"
                        "de" -> "Dein Name (optional)"
                        "pt" -> "Seu nome (opcional)"
                        else -> "Tu nombre (opcional)"
                    }
                    Text(placeholder)
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(Modifier.height(16.dp))

            // Language Selector
            ExposedDropdownMenuBox(
                expanded = langExpanded.value,
                onExpandedChange = { langExpanded.value = it },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The field is read-only and has an empty onValueChange, so it only shows the
                // current choice; the menu below is what changes it. If appLanguage is not in
                // languages, it shows "Español". The label is English only for "en", so "de" gets
                // "Idioma".
                OutlinedTextField(
                    value = languages.find { it.first == appLanguage }?.second ?: "Español",
                    onValueChange = {},
                    readOnly = true,
                    label = {
                        Text(if (appLanguage == "en") "Language" else "Idioma", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    },
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = langExpanded.value)
                    },
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                )
                // Each item first hands its code to onLanguageChange and then closes the menu. The
                // field above keeps the old name until the caller passes in a new appLanguage.
                ExposedDropdownMenu(
                    expanded = langExpanded.value,
                    onDismissRequest = { langExpanded.value = false }
                ) {
                    languages.forEach { (code, name) ->
                        DropdownMenuItem(
                            text = { Text(name, style = MaterialTheme.typography.bodyMedium) },
                            onClick = {
                                onLanguageChange(code)
                                langExpanded.value = false
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Bible Version Selector
            ExposedDropdownMenuBox(
                expanded = versionExpanded.value,
                onExpandedChange = { versionExpanded.value = it },
                modifier = Modifier.fillMaxWidth()
            ) {
                // Reads the preference directly each time this box's content recomposes, not from
                // Compose state.
                val currentCode = prefs.bibleVersion
                // Falls back to "ESV" when the stored code matches no entry in bibleVersions.
                val currentVersionName = bibleVersions.find { it.first == currentCode }?.second ?: "ESV"
                OutlinedTextField(
                    value = currentVersionName,
                    onValueChange = {},
                    readOnly = true,
                    label = {
                        Text(if (appLanguage == "en") "Bible Version" else "Versión de la Biblia", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    },
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = versionExpanded.value)
                    },
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                )
                ExposedDropdownMenu(
                    expanded = versionExpanded.value,
                    onDismissRequest = { versionExpanded.value = false }
                ) {
                    // A click writes the code to prefs and then increments updateTrigger. Content
                    // reads that MutableIntState, so the increment makes it recompose and read
                    // prefs.bibleVersion again for the field. It also changes the remember keys
                    // above, so the profile picture file is decoded again.
                    bibleVersions.forEach { (code, name) ->
                        DropdownMenuItem(
                            text = { Text(name, style = MaterialTheme.typography.bodyMedium) },
                            onClick = {
                                prefs.bibleVersion = code
                                updateTrigger.intValue++
                                versionExpanded.value = false
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Theme Mode Selector
            ExposedDropdownMenuBox(
                expanded = themeExpanded.value,
                onExpandedChange = { themeExpanded.value = it },
                modifier = Modifier.fillMaxWidth()
            ) {
                // If appThemeMode matches no entry, the field shows the localized "theme_system"
                // text.
                OutlinedTextField(
                    value = themes.find { it.first == appThemeMode }?.second ?: Localization.get("theme_system", appLanguage),
                    onValueChange = {},
                    readOnly = true,
                    label = {
                        Text(Localization.get("config_theme", appLanguage), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    },
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = themeExpanded.value)
                    },
                    modifier = Modifier.menuAnchor().fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                )
                ExposedDropdownMenu(
                    expanded = themeExpanded.value,
                    onDismissRequest = { themeExpanded.value = false }
                ) {
                    // Unlike the Bible version, the theme goes out only through onThemeModeChange,
                    // and the field shows a new value only after the caller passes in a new
                    // appThemeMode.
                    themes.forEach { (code, name) ->
                        DropdownMenuItem(
                            text = { Text(name, style = MaterialTheme.typography.bodyMedium) },
                            onClick = {
                                onThemeModeChange(code)
                                themeExpanded.value = false
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            // A very faint divider, at 8% of the onSurface colour, separates the editable settings
            // from the read-only plan summary.
            HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            Spacer(Modifier.height(16.dp))

            // The start date arrives already formatted and is passed as an extra argument to the
            // localized "config_start_date" string.
            Text(
                text = Localization.get("config_start_date", appLanguage, formattedStartDate),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Picks the localized enabled or disabled word first, then passes it as the argument
            // to "config_sundays_free".
            val sundaysText = if (useSundaysFree) Localization.get("config_enabled", appLanguage)
            else Localization.get("config_disabled", appLanguage)
            Text(
                text = Localization.get("config_sundays_free", appLanguage, sundaysText),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Spacer(Modifier.height(20.dp))
            // Both buttons use weight(1f), so they split the row width equally after the 8dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Calls prefs.markConfigured() before handing control to onResetPlan().
                OutlinedButton(
                    onClick = {
                        prefs.markConfigured()
                        onResetPlan()
                    },
                    modifier = Modifier.weight(1f).height(48.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(Localization.get("config_reset_plan", appLanguage), style = MaterialTheme.typography.labelLarge)
                }

                // The error container colour marks this as the confirming action. Its click runs
                // the same two calls, in the same order, as the outlined button.
                Button(
                    onClick = {
                        prefs.markConfigured()
                        onResetPlan()
                    },
                    modifier = Modifier.weight(1f).height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error
                    )
                ) {
                    Text(Localization.get("config_reset_confirm", appLanguage), style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}
