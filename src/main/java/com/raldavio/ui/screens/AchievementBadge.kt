/*
 * Draws a circular achievement badge. The id picks a drawable and a two-color gradient through two
 * private lookups. When isCompleted is false, faded onSurface tints replace the gradient, the
 * shadow is dropped, and the border and icon are dimmed. Ids that neither lookup matches fall back
 * to a generic medal drawable and a gray gradient. The icon is scaled to a fixed share of the
 * badge size.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.raldavio.R

@Composable
fun AchievementBadge(
    id: String,
    modifier: Modifier = Modifier,
    sizeDp: Int = 80,
    isCompleted: Boolean = true
) {
    // Both lookups key on the same id strings, so a new badge id needs a case in each or it shows
    // the medal icon with the default gray colors.
    val badgeDrawableResId = getBadgeDrawableResId(id)
    val badgeColors = getBadgeColors(id)

    // Muted grey version when not completed
    val finalColors = if (!isCompleted) {
        // Both stops reuse the theme's onSurface at low alpha, so a locked badge follows the light
        // or dark theme instead of the id's own colors.
        listOf(
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f),
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f)
        )
    } else {
        badgeColors
    }

    val borderColor = if (isCompleted) {
        Color.White.copy(alpha = 0.4f)
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.10f)
    }

    // A locked icon is tinted at 0.30 alpha, twice the stronger 0.15 background stop, so it still
    // stands out against the faded fill.
    val iconColor = if (isCompleted) {
        Color.White
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.30f)
    }

    // Modifier order matters here. The shadow comes before the clip and uses clip = false, so it
    // is drawn outside the circle. The clip then bounds the gradient background, and the border is
    // drawn last, on top.
    Box(
        modifier = modifier
            .size(sizeDp.dp)
            .shadow(
                elevation = if (isCompleted) 6.dp else 0.dp,
                shape = CircleShape,
                clip = false
            )
            .clip(CircleShape)
            .background(Brush.linearGradient(finalColors))
            .border(2.dp, borderColor, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The icon edge is 0.55 of the badge, so sizeDp 80 gives 44dp. A null contentDescription
        // marks the icon as decorative for accessibility services.
        Icon(
            painter = painterResource(id = badgeDrawableResId),
            contentDescription = null,
            modifier = Modifier.size((sizeDp * 0.55).dp),
            tint = iconColor
        )
    }
}

/**
 * Matching is exact and case-sensitive. Any other string, including an empty one, returns
 * R.drawable.ic_medal.
 */
private fun getBadgeDrawableResId(id: String): Int {
    return when (id) {
        "cartas_paulinas" -> R.drawable.ic_epistles_pauline
        "evangelios"      -> R.drawable.ic_gospels
        "pentateuco"      -> R.drawable.ic_pentateuch
        "profecias"       -> R.drawable.ic_prophecy
        "historia_nt"     -> R.drawable.ic_history_nt
        "profetas_mayores" -> R.drawable.ic_prophets_major
        "poeticos"        -> R.drawable.ic_poetry
        "profetas_menores" -> R.drawable.ic_prophets_minor
        "toda_escritura"  -> R.drawable.ic_toda_escritura
        "historicos"      -> R.drawable.ic_history
        "cartas_generales" -> R.drawable.ic_epistles_general
        else              -> R.drawable.ic_medal
    }
}

/**
 * Returns two gradient stops, start color first. With default offsets, linearGradient runs them
 * from top-left to bottom-right. Unknown ids get Color.Gray to Color.DarkGray.
 */
private fun getBadgeColors(id: String): List<Color> {
    return when (id) {
        "cartas_paulinas" -> listOf(Color(0xFF10B981), Color(0xFF047857))
        "evangelios"      -> listOf(Color(0xFFE0115F), Color(0xFF9B111E))
        "pentateuco"      -> listOf(Color(0xFFB87333), Color(0xFF8B5A2B))
        "profecias"       -> listOf(Color(0xFF8B5CF6), Color(0xFF6D28D9))
        "historia_nt"     -> listOf(Color(0xFF1E40AF), Color(0xFF1E3A8A))
        "profetas_mayores" -> listOf(Color(0xFFFFD700), Color(0xFFB8860B))
        "poeticos"        -> listOf(Color(0xFFE2E8F0), Color(0xFF94A3B8))
        "profetas_menores" -> listOf(Color(0xFFF1F5F9), Color(0xFFCBD5E1))
        "toda_escritura"  -> listOf(Color(0xFFE0F2FE), Color(0xFF7DD3FC))
        "historicos"      -> listOf(Color(0xFFCD7F32), Color(0xFF9C5D24))
        "cartas_generales" -> listOf(Color(0xFF06B6D4), Color(0xFF0891B2))
        else              -> listOf(Color.Gray, Color.DarkGray)
    }
}
