/*
 * UI tests for the Plan tab's calendar, run through MainActivity under Robolectric. Each test
 * seeds a plan with startedPlan relative to nextMonth so that a known reading index lands on a
 * known day, then opens a month with openMonth by tapping the year chip and scrolling the month
 * chip row to the Spanish month name. They cover the month listing, case-insensitive search,
 * ticking and unticking readings, tapping a reading to open it, and the achievement and full-plan
 * dialogs.
 */
package com.raldavio

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.BiblePlanRepository
import java.time.LocalDate
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val passages = BiblePlanRepository(app).getPassagesOnlyPlan()
    /**
     * First day of the month after today, so any plan offset from it puts a chosen reading on that
     * month's first day.
     */
    private val nextMonth = LocalDate.now().withDayOfMonth(1).plusMonths(1)

    /** Opens the Plan tab and taps the year and month chips of [date]. */
    private fun openMonth(date: LocalDate) {
        compose.onNodeWithText("Plan").performClick()
        compose.onNodeWithText(date.year.toString()).performClick()
        // Month chips carry the capitalised Spanish month name, so January becomes Enero.
        val name = date.month.getDisplayName(TextStyle.FULL, Locale("es", "ES")).replaceFirstChar { it.uppercase() }
        // The row that contains Enero is the month chip row; matching on it keeps the scroll away
        // from other scrollable lists on screen.
        compose.onNode(hasScrollToNodeAction() and hasAnyChild(hasText("Enero"))).performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
    }

    /**
     * The first toggleable node in the opened month is the checkbox of its earliest listed
     * reading, as the assertions below rely on.
     */
    private fun firstCheckbox() = compose.onAllNodes(isToggleable()).onFirst()

    @Test
    fun yearAndMonthChipsListThatMonthAndSearchFiltersIt() {
        startedPlan(nextMonth)
        ActivityScenario.launch(MainActivity::class.java)
        val january = LocalDate.of(nextMonth.year + 1, 1, 1)
        // k is the number of days from the plan start to the next January 1st; with one reading
        // per day passages[k] is that date's reading, for example a start on December 1st gives k
        // = 31.
        val k = ChronoUnit.DAYS.between(nextMonth, january).toInt()
        openMonth(january)
        compose.onNodeWithText(passages[k]).assertExists()
        // The reading before k belongs to the last day of the previous year, so January's list
        // must not show it.
        compose.onNodeWithText(passages[k - 1]).assertDoesNotExist()

        // The query is the next reading in lowercase, so finding it shows the filter ignores case
        // and hides non-matching readings such as passages[k].
        compose.onNode(hasSetTextAction()).performTextInput(passages[k + 1].lowercase())
        compose.onNodeWithText(passages[k + 1]).assertExists()
        compose.onNodeWithText(passages[k]).assertDoesNotExist()
        // A query that matches no reading replaces the list with the empty-result message.
        compose.onNode(hasSetTextAction()).performTextReplacement("Apocalipsis 99")
        compose.onNodeWithText("No se encontraron lecturas que coincidan con la búsqueda.").assertExists()
    }

    @Test
    fun pastAndFutureReadingsCanBeTickedAndTappingAnUnreadOneOpensItAndMarksItRead() {
        // Index 63 (the last Pentateuco reading) falls on the first of next month.
        val prefs = startedPlan(nextMonth.minusDays(63))
        // The calendar opens on this month; its first day is today or earlier.
        val firstOfThisMonth = ChronoUnit.DAYS.between(prefs.getStartDate(), nextMonth.minusMonths(1)).toInt()
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Plan").performClick()
        // The checkbox starts unticked and toggles the stored read flag both ways.
        firstCheckbox().assertIsOff().performClick()
        firstCheckbox().assertIsOn()
        assertTrue(prefs.isRead(firstOfThisMonth))
        firstCheckbox().performClick()
        firstCheckbox().assertIsOff()
        assertFalse(prefs.isRead(firstOfThisMonth))
        // Tapping an unread reading's text opens it with a VIEW intent and also marks it read,
        // which the ticked checkbox then shows.
        compose.onNodeWithText(passages[firstOfThisMonth]).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        assertTrue(prefs.isRead(firstOfThisMonth))
        firstCheckbox().assertIsOn()

        // In next month the first day holds index 63, and ticking it does not complete the group
        // because 0..62 were never read here, so no unlock dialog appears.
        openMonth(nextMonth)
        compose.onNodeWithText(passages[63]).assertExists()
        firstCheckbox().assertIsOff().performClick()
        firstCheckbox().assertIsOn()
        assertTrue(prefs.isRead(63))
        compose.onNodeWithText("🌟 ¡Logro Desbloqueado! 🌟").assertDoesNotExist()
        firstCheckbox().performClick()
        firstCheckbox().assertIsOff()
        assertFalse(prefs.isRead(63))
    }

    @Test
    fun tickingTheLastReadingOfABookGroupCelebratesAndShares() {
        // Same start as above, but readings 0..62 are marked first so ticking 63 completes the
        // Pentateuco group.
        val prefs = startedPlan(nextMonth.minusDays(63))
        for (i in 0 until 63) prefs.setReadStatus(i, true)
        ActivityScenario.launch(MainActivity::class.java)
        openMonth(nextMonth)
        firstCheckbox().performClick()
        compose.onNodeWithText("🌟 ¡Logro Desbloqueado! 🌟").assertExists()
        compose.onNodeWithText("Pentateuco").assertExists()
        // Sharing goes through a chooser whose wrapped intent carries a PNG image as a stream
        // extra.
        compose.onNodeWithText("Compartir ✨").performClick()

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java) != null)
    }

    @Test
    fun tickingTheLastUnreadReadingOfThePlanShowsTheFullPlanDialog() {
        val last = passages.lastIndex
        // The start is set so the last reading falls on the first of next month, and every earlier
        // reading is marked, so ticking it completes the whole plan.
        val prefs = startedPlan(nextMonth.minusDays(last.toLong()))
        for (i in 0 until last) prefs.setReadStatus(i, true)
        ActivityScenario.launch(MainActivity::class.java)
        openMonth(nextMonth)
        firstCheckbox().performClick()
        compose.onNodeWithText("👑 ¡FELICITACIONES! 👑").assertExists()
    }
}
