package com.raldavio.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.dp
import com.raldavio.data.PreferencesManager

/**
 * Implements a composable lambda so an instance can be passed directly as lazy item content.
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
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        // Only the card frame is set here. Every value is forwarded unchanged to
        // ProgressCardContent. updateTrigger goes down by reference, so a write to it below is
        // seen by every reader of that same state.
        Card(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)),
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
