/*
 * Shows the user guide as one AlertDialog that pages through slides, three on first run and five
 * when opened from Settings. currentSlide is a 0-based index that drives AnimatedContent, and the
 * page content picks a slide from it and the version flag. The Next action receives the slide
 * count and onDismiss, and the Previous button shows only after the first slide. Each slide helper
 * gives GuideSlide a title key and a description key.
 */
package com.raldavio.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldavio.data.Localization

/** The user guide: 3 slides on first run, 5 from Settings. */
@Composable
fun UserGuideDialog(appLanguage: String, isFirstRun: Boolean, onDismiss: () -> Unit) {
    // Remembered only for the life of this dialog, so reopening the guide starts again at slide 0.
    val currentSlide = remember { mutableIntStateOf(0) }
    val totalSlides = if (isFirstRun) 3 else 5
    // Tapping outside calls onDismiss right away, whatever slide is showing.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(Localization.get("guide_title", appLanguage)) },
        text = {
            AnimatedContent(
                targetState = currentSlide.intValue,
                transitionSpec = { UserGuideTransitionSpec(this) },
                label = "guide"
            ) { slide ->
                UserGuidePageContent(isSettingsVersion = !isFirstRun, appLanguage)(this, slide)
            }
        },
        confirmButton = {
            Button(onClick = UserGuideNextSlideAction(totalSlides, onDismiss, currentSlide)) {
                // The label gets the slide count and current index as well as the language.
                UserGuideNextButtonLabel(totalSlides, appLanguage, currentSlide)(this)
            }
        },
        dismissButton = {
            if (currentSlide.intValue > 0) {
                TextButton(onClick = UserGuidePreviousSlideAction(currentSlide)) {
                    UserGuidePreviousButtonLabel(appLanguage)(this)
                }
            }
        }
    )
}

/** One guide slide: a title and its text. */
@Composable
private fun GuideSlide(appLanguage: String, titleKey: String, descKey: String) {
    // Bold title, an 8dp gap, then the body text, both taken from localized keys.
    Column {
        Text(
            Localization.get(titleKey, appLanguage),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(Localization.get(descKey, appLanguage), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun SlideWelcome(appLanguage: String) = GuideSlide(appLanguage, "guide_slide1_title", "guide_slide1_desc")

@Composable
internal fun SlideDailyReading(appLanguage: String) = GuideSlide(appLanguage, "guide_slide2_title", "guide_slide2_desc")

@Composable
internal fun SlideProgressAndAchievements(appLanguage: String) =
    GuideSlide(appLanguage, "guide_slide3_title", "guide_slide3_desc")

/**
 * The settings-only slides use the "guide_settings_slide3" to "slide5" keys.
 */
@Composable
internal fun SlideSettingsCalendar(appLanguage: String) =
    GuideSlide(appLanguage, "guide_settings_slide3_title", "guide_settings_slide3_desc")

@Composable
internal fun SlideSettingsAchievements(appLanguage: String) =
    GuideSlide(appLanguage, "guide_settings_slide4_title", "guide_settings_slide4_desc")

@Composable
internal fun SlideSettingsSettings(appLanguage: String) =
    GuideSlide(appLanguage, "guide_settings_slide5_title", "guide_settings_slide5_desc")
