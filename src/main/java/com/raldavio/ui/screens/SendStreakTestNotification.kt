/*
 * Posts a sample streak-warning notification built from a localized title and text. On Android 13
 * and later, if notification permission is missing, it only requests it and returns, so nothing is
 * posted until a later call.
 */
package com.raldavio.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat
import com.raldavio.data.Localization
import com.raldavio.data.NotificationReceiver

internal fun sendStreakTestNotification(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    appLanguage: String
) {
    // Earlier versions have no runtime notification permission and post directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
    }
    val streakTitle = Localization.get("notification_streak_title", appLanguage)
    // The fixed 7 is a sample value passed as the streak text's format argument.
    val streakText = Localization.get("notification_streak_text", appLanguage, 7)
    NotificationReceiver().postStreakWarningNotification(context, streakTitle, streakText)
}
