package com.raldavio.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager

@Composable
internal fun CalendarReadToggleAction(
    readingIndex: Int,
    prefs: PreferencesManager,
    repository: BiblePlanRepository,
    isRead: Boolean,
    unlockedAchievementState: MutableState<String?>,
    updateTriggerState: MutableIntState
): () -> Unit {

    return {
        // -1 means there is no reading, so the click does nothing and the trigger is not bumped.
        if (readingIndex != -1) {
            // The snapshot must be taken before setReadStatus, so the difference afterwards holds
            // only what this toggle completed.
            val previousAchievements = prefs.getCompletedAchievements(repository)
            prefs.setReadStatus(readingIndex, !isRead)
            // Unmarking a reading never reports an achievement.
            if (!isRead) {
                // Report the last achievement that became completed by this reading: the whole
                // plan comes after the book group that its final reading completes.
                val updatedAchievements = prefs.getCompletedAchievements(repository)
                val newlyUnlocked = updatedAchievements - previousAchievements.toSet()
                if (newlyUnlocked.isNotEmpty()) unlockedAchievementState.value = newlyUnlocked.last()
            }
            updateTriggerState.intValue++
        }
    }
}
