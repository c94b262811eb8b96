/*
 * Builds the achievements part of a lazy list as a yearly statistics card, a localized heading and
 * one shareable row per achievement, in that order. buildAchievementSections is the entry point:
 * it adds the two single items and then hands off to achievementItems. The share data (context,
 * repository, preferences, streak) is passed through unchanged to each row's share action.
 */
package com.raldavio.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager
import com.raldavio.data.ShareHelper
import java.util.SortedMap

fun LazyListScope.buildAchievementSections(
    achievements: List<Achievement>,
    appLanguage: String,
    yearStats: SortedMap<String, Pair<Int, Int>>,
    context: Context,
    repository: BiblePlanRepository,
    prefs: PreferencesManager,
    currentStreak: Int
) {
    item { YearStatsCard(appLanguage, yearStats) }
    item { AchievementsTitleItem(appLanguage) }
    achievementItems(achievements, appLanguage, context, repository, prefs, currentStreak)
}

@Composable
internal fun YearStatsCard(appLanguage: String, yearStats: SortedMap<String, Pair<Int, Int>>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(0.2f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        // YearlyProgressContent returns a function, which is called here with the card's
        // ColumnScope so its content is laid out in the card's column.
        YearlyProgressContent(appLanguage, yearStats)(this)
    }
}

// One entry per achievement; clicking an entry shares it.
internal fun LazyListScope.achievementItems(achievements: List<Achievement>, appLanguage: String, context: Context, repository: BiblePlanRepository, prefs: PreferencesManager, currentStreak: Int) {
    items(achievements.size) { index ->
        val item = achievements[index]
        // prefs.userName is read when the share runs, while currentStreak is the value the list
        // was built with.
        AchievementItem(item, appLanguage, onShare = {
            ShareHelper.shareAchievement(context, repository, item.id, item.name, item.desc, item.icon, prefs.userName, currentStreak, appLanguage)
        })
    }
}
