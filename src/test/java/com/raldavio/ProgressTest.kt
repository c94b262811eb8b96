/*
 * UI tests for the Logros tab. Each test seeds a plan started today with the Pentateuco readings
 * plus one more marked read, launches MainActivity and opens the tab. They check the read count,
 * percentages and streak, and that a locked group shows a lock while an unlocked one offers a
 * share action that launches a PNG chooser.
 */
package com.raldavio

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgressTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun openWithPentateucoAndOneMoreRead() {
        val prefs = startedPlan(LocalDate.now())
        // Génesis to Deuteronomio are readings 0..63; reading 100 is in 1 Reyes.
        for (i in 0..63) prefs.setReadStatus(i, true)
        prefs.setReadStatus(100, true)
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Logros").performClick()
    }

    @Test
    fun showsReadCountPercentageAndStreak() {
        openWithPentateucoAndOneMoreRead()
        // 64 Pentateuco readings plus reading 100 give 65 read out of 420.
        compose.onNodeWithText("Leídos: 65 de 420 días").assertExists()
        // 65 × 100 / 420 ≈ 15.48, which the ring shows as a whole 15%.
        compose.onNodeWithText("15%").assertExists()
        // Built with format so the expected text uses the JVM's default-locale decimal separator,
        // giving 15.5% with one decimal.
        compose.onNodeWithText("Porcentaje: %.1f%%".format(65 * 100f / 420)).assertExists()
        compose.onNodeWithText("Racha: 1 días").assertExists()
    }

    @Test
    fun listsLockedAndUnlockedAchievementsAndSharesAnUnlockedOne() {
        openWithPentateucoAndOneMoreRead()
        val list = compose.onNode(hasScrollToNodeAction())
        list.performScrollToNode(hasText("Libros Históricos"))
        // The historical group is incomplete, so its row has the lock and no Share button.
        compose.onNode(hasText("🔒") and hasAnySibling(hasText("Libros Históricos"))).assertExists()
        compose.onNode(hasContentDescription("Share") and hasAnySibling(hasText("Libros Históricos"))).assertDoesNotExist()

        list.performScrollToNode(hasText("Pentateuco"))
        compose.onNode(hasText("🔒") and hasAnySibling(hasText("Pentateuco"))).assertDoesNotExist()
        // Pentateuco is complete, so its row drops the lock and its Share button launches the
        // chooser.
        compose.onNode(hasContentDescription("Share") and hasAnySibling(hasText("Pentateuco"))).performClick()

        val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java) != null)
    }
}
