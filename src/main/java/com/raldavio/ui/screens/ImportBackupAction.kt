package com.raldavio.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun importBackup(
    launcher: ManagedActivityResultLauncher<String, Uri?>
) {
        launcher.launch("*/*")
}
