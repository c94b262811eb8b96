/*
 * Draws the import button's localized caption in bold 14 sp text, tinted with the theme's primary
 * color.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.raldavio.data.Localization

@Composable
internal fun RowScope.ImportButtonLabel(appLanguage: String) {
    // Unlike the export label, this one sets its color explicitly instead of using the default
    // text color.
    Text(
        Localization.get("backup_import_btn", appLanguage),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary
    )
}
