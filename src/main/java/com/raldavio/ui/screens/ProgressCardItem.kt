/*
 * Builds the reading-progress card that is shown as one lazy list item. ProgressCardItem wraps a
 * rounded, bordered Material card, and the card's column content is the lambda returned by
 * ProgressCardContent. The counts, percent, streak and language are fixed when the item is
 * constructed and passed straight through to that lambda. The percent drives both the ring drawn
 * by ProgressArcDrawer and the text lines beside it.
 */
package com.raldavio.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldavio.data.Localization
import com.raldavio.data.PreferencesManager

/**
 * Invoked from lazy item content with that item's scope.
 * lazyItemScope is never used.
 */
class ProgressCardItem(
    private val appLanguage: String,
    private val completedCount: Int,
    private val totalCount: Int,
    private val progressPercent: Float,
    private val prefs: PreferencesManager,
    private val updateTrigger: MutableIntState,
    private val context: Context,
    private val currentStreak: Int
) {
    /**
     * With an operator invoke, the instance can be called like a composable function. All
     * displayed values come from the constructor, so showing new numbers takes a new instance.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // The outline colour at 20% alpha makes a faint 1 dp border. The content lambda has a
        // ColumnScope receiver, which is the scope the card runs its content in.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)),
            elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
            content = ProgressCardContent(
                appLanguage = appLanguage,
                completedCount = completedCount,
                totalCount = totalCount,
                progressPercent = progressPercent,
                prefs = prefs,
                updateTrigger = updateTrigger,
                context = context,
                currentStreak = currentStreak
            )
        )
    }
}

/**
 * The progress card body: the arc with the percentage beside the read count, percentage and
 * streak lines. Reading updateTrigger ties the body to the screen's refreshes.
 */
fun ProgressCardContent(
    appLanguage: String,
    completedCount: Int,
    totalCount: Int,
    progressPercent: Float,
    prefs: PreferencesManager,
    updateTrigger: MutableIntState,
    context: Context,
    currentStreak: Int
): @Composable ColumnScope.() -> Unit = {
    updateTrigger.intValue
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each label is looked up through Localization.get with appLanguage, so the text follows
        // the chosen language. Any further arguments are passed along with the key.
        Text(Localization.get("progress_title", appLanguage), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The 96 dp box stacks the canvas and the percent text, both centred, so the number
            // sits inside the ring.
            Box(Modifier.size(96.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.fillMaxSize(), onDraw = ProgressArcDrawer(MaterialTheme.colorScheme.surfaceVariant, progressPercent, MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.primary))
                // toInt truncates rather than rounds, so 99.7 shows as 99%. The label only reads
                // 100% once the percent reaches 100, which is also the point where the arc
                // switches to the accent colour.
                Text("${progressPercent.toInt()}%", fontWeight = FontWeight.Bold)
            }
            Column {
                Text(Localization.get("progress_stats", appLanguage, completedCount, totalCount))
                // Unlike the ring label, this passes the raw Float, so its formatting depends on
                // the localized string.
                Text(Localization.get("progress_pct", appLanguage, progressPercent))
                Text(Localization.get("streak_stats", appLanguage, currentStreak))
            }
        }
    }
}
