/*
 * Renders the continue button's label as bold text, using the localized string for the key
 * achievement_continue in the given app language; as a RowScope extension it must be called inside
 * a Row-based slot.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.raldavio.data.Localization

@Composable
internal fun RowScope.ContinueButtonContent(appLanguage: String) {
    Text(Localization.get("achievement_continue", appLanguage), fontWeight = FontWeight.Bold)
}
