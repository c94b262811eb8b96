/*
 * Draws the share button's content as a centered row holding a white 16dp share icon, an 8dp gap
 * and then a bold white one-line label chosen from the app language.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ShareButtonContent(appLanguage: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
        // The icon has no content description, so the label beside it is what screen readers
        // announce.
        Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        Spacer(modifier = Modifier.width(8.dp))
        // Any code other than en, de or pt falls back to Compartir, so for example "fr" shows
        // Compartir.
        val shareLabel = when (appLanguage) { "en" -> "Share"; "de" -> "Teilen"; "pt" -> "Compartilhar"; else -> "Compartir" }
        // maxLines = 1 keeps longer labels such as Compartilhar on a single line instead of
        // wrapping.
        Text("$shareLabel ✨", color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
