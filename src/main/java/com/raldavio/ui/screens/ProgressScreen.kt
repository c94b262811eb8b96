/*
 * Renders a scrolling progress screen for a reading plan: overall completion and streak, completed
 * and total readings per calendar year, and a list of achievements. ProgressScreen reads counts
 * and dates from the preferences manager and repository. It caches the costly results in remember
 * blocks keyed on the completed count, then hands them to item builders inside one LazyColumn. The
 * mutable int state is passed into the progress card, and because the screen reads it, any change
 * recomposes the screen and re-reads preferences. AchievementItem draws one achievement card,
 * styled by whether it is unlocked.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldavio.data.BIBLE_ACHIEVEMENTS
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
fun ProgressScreen(
    repository: BiblePlanRepository,
    prefs: PreferencesManager,
    onResetPlan: () -> Unit,
    appLanguage: String
) {
    // Held across recompositions. It is shared with the progress card item, so a change made there
    // reaches this screen.
    val updateTrigger = remember { mutableIntStateOf(0) }
    // Reading the trigger makes the screen recompose when it changes
    updateTrigger.intValue
    val completedCount = prefs.getCompletedCount(repository)
    val totalCount = repository.getPassagesOnlyPlan().size
    // Guards an empty plan: a total of zero yields 0 instead of dividing by zero. For example, 73
    // of 365 readings gives 20.0.
    val progressPercent = if (totalCount > 0) (completedCount.toFloat() / totalCount) * 100 else 0f
    val streak = prefs.getStreak(repository)
    val context = LocalContext.current

    // Estadísticas por año
    val startDate = prefs.getStartDate() ?: LocalDate.now()
    val useSundaysFree = prefs.useSundaysFree
    // Rebuilt only when the completed count, start date or Sunday setting changes. Reads that
    // leave the count unchanged keep the cached per-year numbers.
    val yearStats = remember(completedCount, startDate, useSundaysFree) {
        val map = mutableMapOf<String, Pair<Int, Int>>() // year -> (completed, total)
        val totalDays = repository.getPlanTotalDays(startDate, useSundaysFree)
        // Walks every calendar day of the plan and maps each one to a reading index. A day for
        // which the repository returns -1 is counted in no year.
        for (i in 0 until totalDays) {
            val d = startDate.plusDays(i.toLong())
            val idx = repository.getReadingIndexForDate(d, startDate, useSundaysFree)
            if (idx != -1) {
                val y = d.year.toString()
                val (c, t) = map.getOrDefault(y, 0 to 0)
                // Each reading day adds one to its year's total, and adds one to completed only if
                // that reading is marked read. For example, a year holding (3, 5) becomes (4, 6)
                // for a read day and (3, 6) for an unread one.
                map[y] = (if (prefs.isRead(idx)) c + 1 else c) to (t + 1)
            }
        }
        // Years are four-digit strings, so the key order matches numeric order. The year card
        // therefore lists years ascending.
        map.toSortedMap()
    }

    // Estado de los logros sin recalcular el plan entero en cada composición
    val unlockedIds = remember(completedCount) {
        prefs.getCompletedAchievements(repository)
    }
    // Keyed on language as well, so names and descriptions switch when the app language changes.
    // The unlock flags come from the cached unlockedIds above.
    val achievements = remember(completedCount, appLanguage) {
        BIBLE_ACHIEVEMENTS.map {
            Achievement(
                id = it.id,
                name = it.getName(appLanguage),
                desc = it.getDesc(appLanguage),
                isUnlocked = unlockedIds.contains(it.id),
                icon = it.icon
            )
        }
    }

    // Any language other than "en", "pt" or "de" falls back to Spanish month names.
    val startDateLocale = when(appLanguage) {
        "en" -> Locale.US
        "pt" -> Locale("pt", "PT")
        "de" -> Locale.GERMANY
        else -> Locale("es", "ES")
    }
    // Portuguese shares the last pattern, whose quoted 'de' parts are literal text between day,
    // month and year.
    val formatter = DateTimeFormatter.ofPattern(
        when(appLanguage) {
            "en" -> "MMMM d, yyyy"
            "de" -> "d. MMMM yyyy"
            else -> "d 'de' MMMM 'de' yyyy"
        },
        startDateLocale
    )
    val formattedStart = startDate.format(formatter)

    // Item order is the progress card, then the optional year card, then the achievements title
    // and achievement rows. Items are spaced 16dp apart.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            ProgressCardItem(appLanguage, completedCount, totalCount, progressPercent, prefs, updateTrigger, context, streak)(this)
        }

        // The year card is skipped when no plan day mapped to a reading, for example when the plan
        // has zero days.
        if (yearStats.isNotEmpty()) {
            item {
                YearStatsCard(appLanguage, yearStats)
            }
        }

        item {
            AchievementsTitleItem(appLanguage)
        }

        // Adds the achievement rows as further list items. It receives the context, repository,
        // preferences and streak along with the list.
        achievementItems(achievements, appLanguage, context, repository, prefs, streak)

    }
}

/**
 * Draws one achievement card: the badge, the name and the description. Its trailing end shows
 * either a share button with a completed tag, or a faded lock glyph.
 */
@Composable
fun AchievementItem(ach: Achievement, appLanguage: String, onShare: () -> Unit) {
    // Locked cards get a translucent surface, no elevation and a faint outline. Unlocked cards get
    // full surface colour, 3dp elevation and a secondary-colour border.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (ach.isUnlocked) MaterialTheme.colorScheme.surface
                             else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (ach.isUnlocked) 3.dp else 0.dp
        ),
        border = BorderStroke(
            1.dp,
            if (ach.isUnlocked) MaterialTheme.colorScheme.secondary.copy(alpha = 0.5f)
            else MaterialTheme.colorScheme.outline.copy(alpha = 0.12f)
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AchievementBadge(
                id = ach.id,
                sizeDp = 54,
                isCompleted = ach.isUnlocked
            )
            Spacer(modifier = Modifier.width(16.dp))
            // The weight lets the text column take the width left over after the badge and the
            // trailing controls.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = ach.name,
                    color = if (ach.isUnlocked) MaterialTheme.colorScheme.onSurface
                            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = ach.desc,
                    color = if (ach.isUnlocked) MaterialTheme.colorScheme.onSurfaceVariant
                            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.45f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Sharing is offered only for unlocked achievements. The onShare callback supplied by
            // the caller runs on tap.
            if (ach.isUnlocked) {
                IconButton(onClick = onShare) { shareIcon() }
                Spacer(modifier = Modifier.width(6.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(MaterialTheme.colorScheme.secondary.copy(alpha = 0.15f))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The tag text comes from the "row_completed" localization key and is shown
                    // upper-cased.
                    Text(
                        text = Localization.get("row_completed", appLanguage).uppercase(),
                        color = MaterialTheme.colorScheme.secondary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.5.sp
                    )
                }
            } else {
                Text(
                    text = "🔒",
                    fontSize = 16.sp,
                    modifier = Modifier.graphicsLayer { alpha = 0.35f }
                )
            }
        }
    }
}

/** The share icon of an unlocked achievement's share button. */
@Composable
internal fun shareIcon() {
    Icon(Icons.Default.Share, contentDescription = "Share")
}
