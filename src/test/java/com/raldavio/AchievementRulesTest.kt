/*
 * Robolectric tests that drive BiblePlanRepository and PreferencesManager directly, without any
 * UI. mark() writes read flags into the shared preferences store, and then the achievement queries
 * are checked against them. checkAndUnlockAchievements records what it reports, so the order of
 * calls within a test matters: a second call right after an unlock must return null. The date
 * tests map calendar days to reading indices with and without free Sundays and derive the plan
 * length from the passage count.
 */
package com.raldavio

import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.BIBLE_ACHIEVEMENTS
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Book groups, unlock detection and unlock order behind the achievement dialogs and shares; plan dates. */
@RunWith(RobolectricTestRunner::class)
class AchievementRulesTest {
    private val repo = BiblePlanRepository(ApplicationProvider.getApplicationContext())
    private val prefs = PreferencesManager(ApplicationProvider.getApplicationContext())
    /**
     * The reading list whose indices are the reading numbers passed to setReadStatus and checked
     * by the achievement rules.
     */
    private val passages = repo.getPassagesOnlyPlan()

    /**
     * Sets or clears every index in range; read defaults to true, so mark(r) ticks and mark(r,
     * false) unticks.
     */
    private fun mark(range: IntRange, read: Boolean = true) = range.forEach { prefs.setReadStatus(it, read) }

    @Test
    fun groupsCompleteOnlyWhenEveryReadingOfTheirBooksIsRead() {
        // Job..Cantares are readings 152..233; the "Salmo" prefix must cover the "Salmos" readings.
        mark(152..233)
        // Only the poetic books are fully read, so exactly one id is completed.
        assertEquals(listOf("poeticos"), prefs.getCompletedAchievements(repo))
        // Clearing a single reading inside the group drops it from the completed list again, so
        // completion is recomputed from the flags on each call.
        prefs.setReadStatus(200, false)
        assertEquals(emptyList<String>(), prefs.getCompletedAchievements(repo))
        // Juan (346..352) is read but 1-3 Juan are not: Evangelios needs Mateo..Juan only.
        mark(322..352)
        assertEquals(listOf("evangelios"), prefs.getCompletedAchievements(repo))
        // With every reading marked, all ids come back in BIBLE_ACHIEVEMENTS' declared order, not
        // in the order they were completed.
        mark(passages.indices)
        assertEquals(BIBLE_ACHIEVEMENTS.map { it.id }, prefs.getCompletedAchievements(repo))
    }

    @Test
    fun newlyCompletedAchievementIsReportedOnceAndOrderKeepsUnlockSequence() {
        // With nothing read there is nothing new to report.
        assertNull(prefs.checkAndUnlockAchievements(repo))
        mark(353..362) // Hechos
        assertEquals("historia_nt", prefs.checkAndUnlockAchievements(repo))
        // Already recorded, so the repeat call reports nothing.
        assertNull(prefs.checkAndUnlockAchievements(repo))
        mark(0..63) // Pentateuco, checked before Hechos but unlocked after it
        assertEquals("pentateuco", prefs.checkAndUnlockAchievements(repo))
        // Unlock order follows when each group was unlocked, not its place in BIBLE_ACHIEVEMENTS.
        assertEquals(listOf("historia_nt", "pentateuco"), prefs.getAchievementUnlockOrder(repo))
        // Un-reading drops an id; completing it again appends it as newly unlocked.
        prefs.setReadStatus(360, false)
        assertEquals(listOf("pentateuco"), prefs.getAchievementUnlockOrder(repo))
        prefs.setReadStatus(360, true)
        // The re-completed group is reported again and moves to the end of the order.
        assertEquals("historia_nt", prefs.checkAndUnlockAchievements(repo))
        assertEquals(listOf("pentateuco", "historia_nt"), prefs.getAchievementUnlockOrder(repo))
    }

    @Test
    fun sundaysFreeSkipSundaysWithoutUsingUpPassages() {
        // This date is a Saturday, so the next day is the first Sunday of the plan.
        val saturday = LocalDate.of(2024, 1, 6)
        val sunday = saturday.plusDays(1)
        assertEquals(passages[0], repo.getReadingForDate(saturday, saturday, true))
        // With free Sundays the Sunday yields the fixed marker text and index -1, and the Monday
        // after gets index 1, so the Sunday consumed no passage.
        assertEquals("DOMINGO LIBRE", repo.getReadingForDate(sunday, saturday, true))
        assertEquals(-1, repo.getReadingIndexForDate(sunday, saturday, true))
        assertEquals(1, repo.getReadingIndexForDate(sunday.plusDays(1), saturday, true))
        // Without free Sundays the same Sunday is simply day 1 of the plan.
        assertEquals(passages[1], repo.getReadingForDate(sunday, saturday, false))
        // Any date before the start has no reading (null) and index -1, with either setting.
        assertNull(repo.getReadingForDate(saturday.minusDays(1), saturday, false))
        assertEquals(-1, repo.getReadingIndexForDate(saturday.minusDays(1), saturday, true))
    }

    @Test
    fun planTotalDaysEndsOnTheLastPassage() {
        // Without free Sundays the plan lasts exactly one day per passage.
        assertEquals(passages.size, repo.getPlanTotalDays(LocalDate.of(2024, 1, 7), false))
        for (start in listOf(LocalDate.of(2024, 1, 7), LocalDate.of(2024, 1, 8))) { // Sunday, Monday
            val total = repo.getPlanTotalDays(start, true)
            // For both a Sunday and a Monday start, the plan's last day shows the last passage and
            // two days later there is none.
            assertEquals(passages.last(), repo.getReadingForDate(start.plusDays(total - 1L), start, true))
            assertNull(repo.getReadingForDate(start.plusDays(total.toLong() + 1), start, true))
        }
        // Worked number: the 420 readings at six per week take 70 weeks, and 70 × 7 = 490 days
        // from a Sunday start.
        assertEquals(490, repo.getPlanTotalDays(LocalDate.of(2024, 1, 7), true))
    }
}
