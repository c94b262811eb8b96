package com.raldavio.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager

/**
 * Wraps the notifications settings in a rounded card for one lazy list item. All state and
 * callbacks are passed unchanged to NotificationsCardContent.
 */
@Composable
private fun LazyItemScope.SettingsCardItem(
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
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
            ) {
                // The MutableState values are shared, so changes made inside are seen by the
                // caller.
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
