/*
 * Checks MainActivity's Today screen against a plan seeded by startedPlan. Expected texts are
 * taken from the repository's passages-only list, indexed by how many reading days have passed
 * since the start. The tests cover marking a reading read and pending, the BibleGateway link,
 * sharing a PNG, free Sundays with the date picker, and dates outside the plan. Started intents
 * are read from Robolectric's shadow application.
 */
package com.raldavio

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.BiblePlanRepository
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TodayTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val today = LocalDate.now()
    /**
     * Element n is the passage the screen should show for zero-based plan day n.
     */
    private val passages by lazy { BiblePlanRepository(app).getPassagesOnlyPlan() }

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Drains the queue of started activities and returns the most recent one; it throws if nothing
     * was started.
     */
    private fun lastStarted(): Intent {
        var last: Intent? = null
        while (true) last = shadowOf(app).nextStartedActivity ?: break
        return last!!
    }

    /** Picks a day of the current month in the screen's date picker. */
    private fun pickDate(date: LocalDate) {
        tap("Seleccionar fecha")
        // Matches the picker's day description as full weekday, month, day and year in US English,
        // so only days shown in the current month can be found.
        compose.onNode(hasText(date.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)), substring = true))
            .performClick()
        compose.onNodeWithText("OK").performClick()
    }

    @Test
    fun todaysReadingIsMarkedReadThenPending() {
        // Starting ten days ago makes today plan day 10, so passages[10] is expected.
        val prefs = startedPlan(today.minusDays(10))
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText(passages[10]).assertExists()

        tap("Marcar como Leído")
        assertTrue(prefs.isRead(10))
        // Continuar must be pressed before the completion text can be checked.
        compose.onNodeWithText("Continuar").performClick()
        compose.onNodeWithText("¡Lectura Completada!").assertExists()

        tap("Marcar como Pendiente")
        assertFalse(prefs.isRead(10))
        compose.onNodeWithText("¡Lectura Completada!").assertDoesNotExist()
        compose.onNodeWithText("Marcar como Leído").assertExists()
    }

    @Test
    fun readOnlineOpensBibleGatewayWithPassageAndVersion() {
        // The version is stored before launch, so both the button label and the URL carry it.
        startedPlan(today.minusDays(10)).bibleVersion = "NVI"
        ActivityScenario.launch(MainActivity::class.java)
        tap("Leer en BibleGateway (NVI)")
        val intent = lastStarted()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Spaces in the passage are encoded as '+', and the version is appended as a second query
        // parameter.
        assertEquals("https://www.biblegateway.com/passage/?search=Genesis+-+31+al+33&version=NVI", intent.dataString)
    }

    @Test
    fun shareOffersAPngThroughTheChooser() {
        // Starting today makes this plan day 0.
        startedPlan(today)
        ActivityScenario.launch(MainActivity::class.java)
        tap("Compartir Lectura")
        val chooser = lastStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The PNG send intent arrives wrapped inside the chooser intent.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        assertNotNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun pickedSundayIsFreeAndFollowingDaysSkipIt() {
        // A Sunday and a weekday other than today, both in the current month (what the picker shows)
        val sunday = today.with(DayOfWeek.SUNDAY).let { if (it.month == today.month) it else it.minusWeeks(1) }
        // Tries one to six days on each side of that Sunday; the Sunday itself is never chosen.
        val weekday = (1..6L).flatMap { listOf(sunday.plusDays(it), sunday.minusDays(it)) }.first { it.month == today.month && it != today }
        // Starting twenty days before the first of the month keeps every picked day inside the
        // plan.
        val start = today.withDayOfMonth(1).minusDays(20)
        startedPlan(start, sundaysFree = true)
        ActivityScenario.launch(MainActivity::class.java)

        pickDate(sunday)
        compose.onNodeWithText("DOMINGO LIBRE").assertExists()
        compose.onNodeWithText("Hoy es Domingo Libre", substring = true).assertExists()
        compose.onNodeWithText("Marcar como Leído").assertDoesNotExist()

        pickDate(weekday)
        // Each free Sunday before the weekday takes no reading, so the index is days elapsed minus
        // those Sundays; 30 days with 4 Sundays gives passages[26].
        val sundaysBefore = (0 until 400L).map { start.plusDays(it) }.count { it < weekday && it.dayOfWeek == DayOfWeek.SUNDAY }
        val days = weekday.toEpochDay() - start.toEpochDay()
        compose.onNodeWithText(passages[(days - sundaysBefore).toInt()]).assertExists()
        tap("Volver a Hoy")
        compose.onNodeWithText("Volver a Hoy").assertDoesNotExist()
    }

    @Test
    fun daysBeforeTheStartAndAfterTheEndShowTheirOwnTexts() {
        for ((start, title) in listOf(today.plusDays(1) to "El plan aún no ha comenzado", today.minusDays(500) to "¡Plan Completado!")) {
            startedPlan(start)
            // Closing each scenario through use keeps the first activity from remaining while the
            // second case is checked.
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithText(title).assertExists()
                compose.onNodeWithText("Marcar como Leído").assertDoesNotExist()
            }
        }
    }
}
