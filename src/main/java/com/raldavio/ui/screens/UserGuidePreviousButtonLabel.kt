/*
 * Renders the back button's label as bold text in the theme's secondary color, using the
 * guide_btn_prev key; unlike the forward label, it never changes with the slide index.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.raldavio.data.Localization

internal class UserGuidePreviousButtonLabel(
    private val appLanguage: String
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = Localization.get("guide_btn_prev", appLanguage),
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold
        )
    }
}
