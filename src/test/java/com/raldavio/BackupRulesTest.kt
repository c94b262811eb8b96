/*
 * Checks that progress exported as JSON can be imported back unchanged, and that a backup with one
 * malformed entry is rejected whole. Each test builds its preferences with the startedPlan helper
 * and compares exported text before and after.
 */
package com.raldavio

import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.BiblePlanRepository
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupRulesTest {
    private val repository = BiblePlanRepository(ApplicationProvider.getApplicationContext())

    /**
     * The name holds a double quote and a backslash so the JSON writer must escape both; readings
     * 0, 5 and 419 are marked so completedDays is non-empty.
     */
    private fun progress() = startedPlan(LocalDate.now().minusDays(30), sundaysFree = true, language = "en").apply {
        userName = "Ana \"la\" C:\\lectora"
        bibleVersion = "NIV"
        listOf(0, 5, 419).forEach { setReadStatus(it, true) }
    }

    @Test
    fun exportThenImportRestoresEverythingIncludingQuotesInTheName() {
        val prefs = progress()
        val json = prefs.exportProgressJson(repository)
        prefs.resetPlan()
        assertTrue(prefs.importProgressJson(json))
        assertEquals("Ana \"la\" C:\\lectora", prefs.userName)
        // A byte-identical second export shows every exported field survived the reset and import.
        assertEquals(json, prefs.exportProgressJson(repository))
    }

    @Test
    fun aBadCompletedDaysEntryChangesNothing() {
        val prefs = progress()
        val before = prefs.exportProgressJson(repository)
        // A valid field change is injected together with a non-numeric completedDays entry; the
        // false result plus the unchanged export prove the version change was not applied either.
        val bad = before.replace("\"bibleVersion\": \"NIV\"", "\"bibleVersion\": \"KJV\"")
            .replace(Regex("\"completedDays\": \\[.*]"), "\"completedDays\": [1, \"x\"]")
        assertFalse(prefs.importProgressJson(bad))
        assertEquals(before, prefs.exportProgressJson(repository))
    }
}
