/*
 * Shows the reading for one day, today by default. A new date can be picked or the screen sent
 * back to today. The start date and Sundays setting from preferences, together with the selected
 * date, give the repository's reading text and index. One of four branches is then chosen: before
 * the plan, rest day, plan finished, or a normal reading. Marking read goes through
 * CalendarReadToggleAction, which gets an achievement state and a counter. Bumping the counter
 * makes the read flag compute again. A newly unlocked achievement shows its celebration, which
 * takes priority over the plain "today" dialog.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldavio.R
import com.raldavio.data.BIBLE_ACHIEVEMENTS
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager
import com.raldavio.data.ShareHelper
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Today tab: the reading for a chosen day (today by default), with mark read, read online and share.
 */
@Composable
fun TodayScreen(repository: BiblePlanRepository, prefs: PreferencesManager, appLanguage: String) {
    val context = LocalContext.current
    val today = LocalDate.now()
    var selectedDate by remember { mutableStateOf(today) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showTodayDialog by remember { mutableStateOf(false) }
    // Holds the id of an achievement to celebrate, or null; it is passed to the toggle action and
    // cleared when the celebration closes.
    val unlockedAchievementState = remember { mutableStateOf<String?>(null) }
    // Used only as a remember key, so a change makes isRead compute again from preferences.
    val updateTriggerState = remember { mutableIntStateOf(0) }

    // With no stored start date the plan starts today, so the lookups below still have a start.
    val start = prefs.getStartDate() ?: today
    val sundays = prefs.useSundaysFree
    val reading = repository.getReadingForDate(selectedDate, start, sundays)
    val index = repository.getReadingIndexForDate(selectedDate, start, sundays)
    // Day, full month name and year in the app language.
    val formatter = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.forLanguageTag(appLanguage))
    val hour = LocalTime.now().hour
    // Hour boundaries: before 12 gives morning, 19 or later gives evening, and 12 to 18 gives the
    // generic greeting.
    val greetingKey = when {
        hour < 12 -> "greeting_morning"
        hour >= 19 -> "greeting_evening"
        else -> "greeting_generic"
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(Localization.get(greetingKey, appLanguage, prefs.userName), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        OutlinedButton(onClick = { showDatePicker = true }) { Text(stringResource(R.string.select_date)) }
        if (selectedDate != today) {
            TextButton(onClick = { selectedDate = today }) { Text(Localization.get("back_to_today", appLanguage)) }
        }
        Text(selectedDate.format(formatter), color = MaterialTheme.colorScheme.onSurfaceVariant)

        when {
            // Checked first, so a date before the start shows this message whatever the lookups
            // returned.
            selectedDate.isBefore(start) -> {
                Text(Localization.get("before_range_title", appLanguage), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(Localization.get("before_range_desc", appLanguage, start.format(formatter)), textAlign = TextAlign.Center)
                Button(onClick = { selectedDate = today }) { Text(Localization.get("go_to_today", appLanguage)) }
            }
            // The repository's rest-day marker string selects the reflection view instead of a
            // passage.
            reading == "DOMINGO LIBRE" -> {
                TodayBadge(Localization.get("badge_reflection", appLanguage))
                Text(Localization.get("rest_day_desc", appLanguage), textAlign = TextAlign.Center)
            }
            // No reading for a date on or after the start means the date is past the plan's end.
            reading == null -> {
                Text(Localization.get("completed_plan_title", appLanguage), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(Localization.get("completed_plan_desc", appLanguage), textAlign = TextAlign.Center)
                Button(onClick = { selectedDate = today }) { Text(Localization.get("go_to_today", appLanguage)) }
            }
            else -> {
                // Cached per index and counter, because preferences are not observable state; an
                // index of -1 counts as unread.
                val isRead = remember(index, updateTriggerState.intValue) { index != -1 && prefs.isRead(index) }
                val toggle = CalendarReadToggleAction(index, prefs, repository, isRead, unlockedAchievementState, updateTriggerState)
                val openReading = CalendarOpenReadingAction(repository, reading, prefs, context)
                TodayBadge(Localization.get("badge_reading", appLanguage))
                Card(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        reading,
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center
                    )
                }
                if (isRead) {
                    Text(Localization.get("reading_completed_banner", appLanguage), color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.Bold)
                }
                // isRead holds the value from before the toggle, so the dialog opens only when
                // marking read, not when marking pending.
                Button(onClick = { toggle(); if (!isRead) showTodayDialog = true }, modifier = Modifier.fillMaxWidth()) {
                    Text(Localization.get(if (isRead) "mark_pending" else "mark_read", appLanguage))
                }
                OutlinedButton(onClick = openReading, modifier = Modifier.fillMaxWidth()) {
                    Text(Localization.get("read_online", appLanguage, prefs.bibleVersion))
                }
                OutlinedButton(
                    onClick = {
                        val percent = prefs.getCompletedCount(repository) * 100f / repository.getPassagesOnlyPlan().size
                        ShareHelper.shareDailyReading(context, reading, prefs.userName, prefs.getStreak(repository), percent, appLanguage)
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(Localization.get("share_reading", appLanguage)) }

                // The celebration takes priority over the today dialog; its dismiss clears both,
                // so the today dialog does not pop up after it.
                val achievement = BIBLE_ACHIEVEMENTS.find { it.id == unlockedAchievementState.value }
                if (achievement != null) {
                    val dismiss = { unlockedAchievementState.value = null; showTodayDialog = false }
                    val share = { ShareHelper.shareAchievement(context, repository, achievement.id, achievement.getName(appLanguage), achievement.getDesc(appLanguage), achievement.icon, prefs.userName, prefs.getStreak(repository), appLanguage) }
                    // The whole-plan achievement gets the larger dialog; every other achievement
                    // gets the standard celebration.
                    if (achievement.id == "toda_escritura") {
                        FullPlanCelebrationDialog(prefs.userName, appLanguage, dismiss, share)
                    } else {
                        AchievementCelebrationDialog(prefs.userName, achievement.getName(appLanguage), achievement.getDesc(appLanguage), achievement.id, appLanguage, dismiss, share)
                    }
                } else if (showTodayDialog) {
                    AlertDialog(
                        onDismissRequest = { showTodayDialog = false },
                        title = { Text(Localization.get("today_dialog_title", appLanguage)) },
                        text = { Text(Localization.get("today_dialog_desc", appLanguage) + "\n" + reading) },
                        confirmButton = { Button(onClick = { showTodayDialog = false }) { Text(Localization.get("today_dialog_btn", appLanguage)) } }
                    )
                }
            }
        }
    }

    if (showDatePicker) {
        // Opens on the currently selected date; the picked day changes the date without touching
        // the stored plan.
        PlanDatePickerDialog(selectedDate, onDismiss = { showDatePicker = false }) { selectedDate = it }
    }
}

/** Small uppercase label above the day's content. */
@Composable
private fun TodayBadge(text: String) {
    Text(text, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge, letterSpacing = 1.sp)
}
