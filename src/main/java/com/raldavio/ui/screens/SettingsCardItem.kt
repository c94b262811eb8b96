/*
 * Builds the two settings cards of a lazy list, which share one look: a 24dp rounded surface card
 * with 3dp elevation and a faint outline border. The class draws the general settings card by
 * passing every captured value on to SettingsScreenScope. The function with the same name draws
 * the notifications card through NotificationsCardContent. Both rely on LazyItemScope receivers,
 * so they are called only from within a lazy list item.
 */
package com.raldavio.ui.screens

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager

/**
 * Bundles every settings value and callback. The card body is SettingsScreenScope, which receives
 * all of them unchanged. Adding a setting means adding it both here and to that call.
 */
internal class SettingsCardItem(
    private val appLanguage: String,
    private val formattedStartDate: String,
    private val useSundaysFree: Boolean,
    private val updateTrigger: MutableIntState,
    private val context: Context,
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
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
    private val onResetPlan: () -> Unit
) {
    /**
     * An operator invoke on LazyItemScope lets a caller inside an item block run the card with the
     * instance's captured values.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The border uses the outline color at 20% alpha; this styling is repeated in the
        // notification card below, so changing one without the other makes the cards differ.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
        ) {
            // A new SettingsScreenScope is built on every composition, and Content() draws its
            // body inside the card's column scope.
            SettingsScreenScope(
                appLanguage = appLanguage,
                formattedStartDate = formattedStartDate,
                useSundaysFree = useSundaysFree,
                updateTrigger = updateTrigger,
                context = context,
                imagePickerLauncher = imagePickerLauncher,
                userNameInput = userNameInput,
                prefs = prefs,
                langExpanded = langExpanded,
                languages = languages,
                onLanguageChange = onLanguageChange,
                versionExpanded = versionExpanded,
                bibleVersions = bibleVersions,
                themeExpanded = themeExpanded,
                themes = themes,
                appThemeMode = appThemeMode,
                onThemeModeChange = onThemeModeChange,
                onResetPlan = onResetPlan
            ).Content()
        }
    }
}

/**
 * Shares the class's name but has a different receiver and parameters, so callers pick between the
 * two by the arguments they pass; this one takes only the notification-related state.
 */
@Composable
internal fun LazyItemScope.SettingsCardItem(
    appLanguage: String,
    notificationsEnabled: MutableState<Boolean>,
    context: Context,
    prefs: PreferencesManager,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showTimePicker: () -> Unit,
    notificationHour: MutableState<Int>,
    notificationMinute: MutableState<Int>,
    repository: BiblePlanRepository
) {
            // The card styling is identical to the general settings card above.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
            ) {
                // The hour and minute states and the time-picker callback go through unchanged;
                // NotificationsCardContent decides how they are shown and changed.
                NotificationsCardContent(
                    appLanguage = appLanguage,
                    notificationsEnabled = notificationsEnabled,
                    context = context,
                    prefs = prefs,
                    permissionLauncher = permissionLauncher,
                    showTimePicker = showTimePicker,
                    notificationHour = notificationHour,
                    notificationMinute = notificationMinute,
                    repository = repository
                )
            }
}
