/*
 * Holds the card contents of the settings screen: notifications, backup and the guide with
 * credits. Each section reads and writes state passed in by its caller, such as MutableState
 * holders, launchers, preferences and the repository, and keeps no state of its own. Buttons hand
 * their work to separate action objects and helper functions. BackupSection and GuideSection wrap
 * themselves in SettingsCard, while NotificationsCardContent draws only the padded column and no
 * card. SectionTitle gives every section the same heading style.
 */
package com.raldavio.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager

/** Notifications card body: the daily-reminder switch, the reminder time and the two test buttons. */
@Composable
internal fun NotificationsCardContent(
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
    // Uses the same padding and spacing as SettingsCard but draws no card of its own.
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionTitle(Localization.get("settings_notifications_section", appLanguage))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(Localization.get("settings_notifications_enable", appLanguage), Modifier.weight(1f))
            // The new switch value is handled by NotificationsToggle, which receives the
            // permission launcher and the same state it may update.
            Switch(
                checked = notificationsEnabled.value,
                onCheckedChange = NotificationsToggle(context, prefs, permissionLauncher, notificationsEnabled)
            )
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(Localization.get("settings_notifications_time", appLanguage), Modifier.weight(1f))
            OutlinedButton(onClick = OpenTimePicker(showTimePicker)) {
                // Both parts are zero-padded to two digits, so hour 7 and minute 5 show as
                // "07:05".
                with(TimeButtonLabel("%02d:%02d".format(notificationHour.value, notificationMinute.value))) { invoke() }
            }
        }
        // Equal weights split the row in half between the two test buttons.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The reminder test gets the repository and preferences, but the streak test gets
            // neither.
            OutlinedButton(onClick = SendTestReminder(context, permissionLauncher, repository, prefs, appLanguage), modifier = Modifier.weight(1f)) {
                TestReminderLabel(appLanguage)
            }
            OutlinedButton(onClick = { sendStreakTestNotification(context, permissionLauncher, appLanguage) }, modifier = Modifier.weight(1f)) {
                TestStreakLabel(appLanguage)
            }
        }
    }
}

/** Backup card: export the progress through the share sheet, or import a backup file. */
@Composable
internal fun BackupSection(
    appLanguage: String,
    prefs: PreferencesManager,
    repository: BiblePlanRepository,
    context: Context,
    jsonImportLauncher: ManagedActivityResultLauncher<String, Uri?>
) {
    SettingsCard {
        SectionTitle(Localization.get("backup_title", appLanguage))
        Text(Localization.get("backup_desc", appLanguage), style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { exportProgress(prefs, repository, context, appLanguage) }, modifier = Modifier.weight(1f)) {
                ExportButtonLabel(appLanguage)
            }
            // Only starts the file picker through the launcher; the chosen file is handled in that
            // launcher's result callback.
            OutlinedButton(onClick = { importBackup(jsonImportLauncher) }, modifier = Modifier.weight(1f)) {
                ImportButtonLabel(appLanguage)
            }
        }
    }
}

/** Guide card: a button that opens the user guide, and the credits line. */
@Composable
internal fun GuideSection(appLanguage: String, showGuideDialog: MutableState<Boolean>, context: Context) {
    SettingsCard {
        SectionTitle(Localization.get("guide_title", appLanguage))
        // Only sets the flag; the flag belongs to the caller, which decides when to show the
        // dialog.
        OutlinedButton(onClick = { showGuideDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text(Localization.get("guide_title", appLanguage))
        }
        Text(Localization.get("credits", appLanguage), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Common card frame: full width, 24dp corners, surface color, light elevation and an outline
 * border at 20% opacity around a 20dp-padded column.
 */
@Composable
private fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
    ) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}

/**
 * Primary-colored bold heading used at the top of each settings card.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}
