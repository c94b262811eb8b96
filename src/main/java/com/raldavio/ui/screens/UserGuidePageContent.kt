/*
 * Maps a slide index to the slide composable for one of two guide variants: five slides for the
 * settings version and three for the other.
 */
package com.raldavio.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

internal class UserGuidePageContent(
    private val isSettingsVersion: Boolean,
    private val appLanguage: String
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, slide: Int) {
        if (isSettingsVersion) {
            // An index outside 0 to 4 matches no branch, so nothing is drawn for it.
            when (slide) {
                0 -> SlideWelcome(appLanguage)
                1 -> SlideDailyReading(appLanguage)
                2 -> SlideSettingsCalendar(appLanguage)
                3 -> SlideSettingsAchievements(appLanguage)
                4 -> SlideSettingsSettings(appLanguage)
            }
        } else {
            when (slide) {
                0 -> SlideWelcome(appLanguage)
                1 -> SlideDailyReading(appLanguage)
                // Slides 0 and 1 are the same in both variants; only the third differs.
                2 -> SlideProgressAndAchievements(appLanguage)
            }
        }
    }
}
