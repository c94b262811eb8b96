/*
 * Draws the export button's localized caption in bold 14 sp text, as a child of a row.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.raldavio.data.Localization

@Composable
internal fun RowScope.ExportButtonLabel(appLanguage: String) {
    // This key also titles the share chooser that exportProgress opens, so the button and the
    // chooser show the same caption.
    Text(
        Localization.get("backup_export_btn", appLanguage),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
