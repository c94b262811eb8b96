/*
 * Walks the first-run onboarding screen end to end through MainActivity. It checks that submitting
 * without a name is refused, that choosing English relabels the screen, and that the name, a start
 * date from the Material date picker and the Sundays switch are stored. It then pages through the
 * first-run guide and checks that a recreated activity does not show it again.
 */
package com.raldavio

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * performScrollTo comes first because the form can extend below the screen and a click needs
     * the node in view.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Guide texts are looked up by localization key in English, since the test switches the app to
     * English beforehand.
     */
    private fun guide(key: String) = compose.onNodeWithText(Localization.get(key, "en"))

    @Test
    fun onboardingStoresChoicesThenShowsTheGuideOnce() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)

        // With the name still empty, starting is refused: the error shows and the main screen's
        // Hoy label does not appear.
        tap("Comenzar Plan")
        compose.onNodeWithText("Por favor, introduce tu nombre").assertExists()
        compose.onNodeWithText("Hoy").assertDoesNotExist()

        // Choosing English switches the screen's own texts
        tap("English")
        compose.onNodeWithText("Set Up Your Reading Plan").assertExists()
        compose.onNodeWithText("Please enter your name").assertExists()

        // Typed with surrounding spaces; the stored name is expected trimmed.
        compose.onNode(hasSetTextAction() and hasText("Your Name")).performTextInput("  Luis ")
        // A start date picked in the Material date picker (same month as today, not today)
        val today = LocalDate.now()
        // Stays in today's month so the picker needs no month navigation, and avoids today itself;
        // on the first of the month it takes the second instead.
        val start = if (today.dayOfMonth > 1) today.minusDays(1) else today.plusDays(1)
        tap("Select Start Date")
        // Day cells are matched by their full US-English date text as a substring.
        compose.onNode(hasText(start.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)), substring = true))
            .performClick()
        compose.onNodeWithText("OK").performClick()
        // The only toggle here is the Sundays switch; it is on by default, so the tap turns it off
        // and the plan becomes one day per reading.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Your plan will last 420 days", substring = true).assertExists()
        tap("Start Plan")

        val prefs = PreferencesManager(ApplicationProvider.getApplicationContext())
        assertEquals("Luis", prefs.userName)
        assertEquals(start, prefs.getStartDate())
        assertFalse(prefs.useSundaysFree)
        assertEquals("en", prefs.language)
        // No version was chosen, so KJV is the default stored for English.
        assertEquals("KJV", prefs.bibleVersion)
        compose.onNodeWithText("Today").assertExists()

        // First-run guide: next / previous move between slides, finish closes it
        guide("guide_slide1_title").assertExists()
        guide("guide_btn_next").performClick()
        guide("guide_slide2_title").assertExists()
        guide("guide_btn_prev").performClick()
        guide("guide_slide1_title").assertExists()
        guide("guide_btn_next").performClick()
        guide("guide_btn_next").performClick()
        guide("guide_slide3_title").assertExists()
        guide("guide_btn_finish").performClick()
        guide("guide_title").assertDoesNotExist()
        assertTrue(prefs.hasSeenGuide())

        // After recreation the guide stays hidden because hasSeenGuide was persisted.
        scenario.recreate()
        compose.onNodeWithText("Today").assertExists()
        guide("guide_title").assertDoesNotExist()
    }
}
