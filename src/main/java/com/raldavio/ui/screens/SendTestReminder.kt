/*
 * Posts one reminder notification on demand, built the same way as the daily reminder, so the user
 * can preview it. It first makes sure notifications may be shown. It then works out today's
 * reading from the saved plan start and the Sundays-free setting, and formats a localized title
 * and message with the user's name. NotificationReceiver posts it with the mark-read action.
 */
package com.raldavio.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat

import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.Localization
import com.raldavio.data.NotificationReceiver
import com.raldavio.data.PreferencesManager

import java.time.LocalDate

internal class SendTestReminder(
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val repository: BiblePlanRepository,
    private val prefs: PreferencesManager,
    private val appLanguage: String
) : () -> Unit {
    override fun invoke() {
        // On API 33 and later, a missing permission only launches the request and returns; the
        // test is not sent, so the user has to tap again after granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                return
            }
        }

        val today = LocalDate.now()
        // With no saved start date, today is used, so the plan is treated as starting today.
        val startDate = prefs.getStartDate() ?: LocalDate.now()
        // When the repository gives no reading for today, the fixed fallback "Juan 1" is shown.
        val reading = repository.getReadingForDate(today, startDate, prefs.useSundaysFree) ?: "Juan 1"
        // An empty stored name is replaced with "Lector" so the message never greets an empty
        // name.
        val userName = prefs.userName.ifEmpty { "Lector" }

        // The name and the reading are the format arguments, in that order.
        val msg = Localization.get("notification_reminder_text", appLanguage, userName, reading)

        // A new receiver instance is created just to post; showMarkReadAction adds the same action
        // the real reminder offers.
        NotificationReceiver().postReminderNotification(
            context,
            Localization.get("notification_reminder_title", appLanguage),
            msg,
            showMarkReadAction = true
        )
    }
}
