/*
 * Renders the localized achievements heading as a small, extra-bold, primary-colored uppercase
 * label, and can only be called inside a lazy list item because of its LazyItemScope receiver.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldavio.data.Localization

@Composable
internal fun LazyItemScope.AchievementsTitleItem(appLanguage: String) {
    Text(
        text = Localization.get("achievements_title", appLanguage).uppercase(),
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 1.sp
    )
}
