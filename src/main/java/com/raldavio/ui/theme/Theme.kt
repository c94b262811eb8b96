/*
 * Supplies the app's Material 3 theme by picking one of two fixed color schemes from the caller's
 * darkTheme flag, so the choice follows whatever the caller passes rather than any setting read
 * here.
 */
package com.raldavio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only primary, secondary and tertiary are overridden; every other role keeps the lightColorScheme
 * default, and DarkColors below likewise keeps the darkColorScheme defaults.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF6A1B9A),
    secondary = Color(0xFF8E24AA),
    tertiary = Color(0xFF5E35B1)
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFFCE93D8),
    secondary = Color(0xFFBA68C8),
    tertiary = Color(0xFFB39DDB)
)

/** The app's Material 3 theme, light or dark. */
@Composable
fun RaldaVioTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    // The same content lambda is passed through unchanged; only the colorScheme differs between
    // modes.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
