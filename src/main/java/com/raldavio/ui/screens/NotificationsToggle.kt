/*
 * Turns daily reminders on or off and keeps three things in step: the stored preference, the
 * Compose state that drives the switch, and the scheduled alarms. NotificationsToggle is a
 * (Boolean) -> Unit object that passes its captured dependencies, plus the requested value, to
 * checkAndToggleNotifications. On Android 13 and later, turning reminders on first needs the
 * POST_NOTIFICATIONS permission.
 */
package com.raldavio.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import com.raldavio.data.NotificationReceiver
import com.raldavio.data.PreferencesManager

/**
 * Can be handed directly to a switch's onCheckedChange, since it is itself a (Boolean) -> Unit.
 */
internal class NotificationsToggle(
    private val context: Context,
    private val prefs: PreferencesManager,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val notificationsEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enable: Boolean) {
        checkAndToggleNotifications(context, prefs, permissionLauncher, notificationsEnabled, enable)
    }
}

/**
 * The enable path takes effect at once only when the permission is already granted or is not
 * needed; disable always takes effect.
 */
internal fun checkAndToggleNotifications(
    context: Context,
    prefs: PreferencesManager,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    notificationsEnabled: MutableState<Boolean>,
    enable: Boolean
) {
    if (enable) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older versions
        // skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // The preference and the UI state are set before alarms are scheduled, so the
                // switch and the storage agree even if scheduling fails.
                prefs.notificationsEnabled = true
                notificationsEnabled.value = true
                NotificationReceiver.scheduleAlarms(context)
            } else {
                // Only the request is launched here: nothing is saved, and the switch stays off
                // until the launcher's result is acted on.
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            prefs.notificationsEnabled = true
            notificationsEnabled.value = true
            NotificationReceiver.scheduleAlarms(context)
        }
    } else {
        // Turning reminders off needs no permission; the state is cleared and any scheduled alarms
        // are cancelled.
        prefs.notificationsEnabled = false
        notificationsEnabled.value = false
        NotificationReceiver.cancelAlarms(context)
    }
}
