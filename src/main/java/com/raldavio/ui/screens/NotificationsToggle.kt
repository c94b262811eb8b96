package com.raldavio.ui.screens

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.raldavio.data.PreferencesManager

private class NotificationsToggle(
    private val context: Context,
    private val prefs: PreferencesManager,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val notificationsEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * The switch's requested value is forwarded as is, together with the launcher and state. Any
     * permission handling happens in checkAndToggleNotifications, not here.
     */
    override fun invoke(it: Boolean) {
        checkAndToggleNotifications(context, prefs, permissionLauncher, notificationsEnabled, it)
    }
}
