/*
 * Provides two celebration dialogs, one for a single achievement and one for finishing the whole
 * plan. Both grow from 60% of their size through animateCelebrationScaleToOne, started once when
 * the dialog enters composition. Both lay out their content with the private CelebrationBody.
 * Continue and tapping outside both call onDismiss, and share sits in the dialog's dismiss-button
 * slot.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldavio.data.Localization

/** Celebrates a newly completed achievement, with continue and share buttons. */
@Composable
fun AchievementCelebrationDialog(
    userName: String,
    achievementName: String,
    achievementDesc: String,
    achievementId: String,
    appLanguage: String,
    onDismiss: () -> Unit,
    onShare: () -> Unit
) {
    // The scale starts at 0.6f and is kept across recompositions; the effect drives it toward 1
    // while the modifier reads it each frame.
    val scale = remember { mutableStateOf(0.6f) }
    LaunchedEffect(Unit) { animateCelebrationScaleToOne(scale) }
    // The scale modifier applies to the whole dialog, so title, body and buttons grow together.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.scale(scale.value),
        title = { Text(Localization.get("achievement_unlocked_title", appLanguage), textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) },
        text = { CelebrationBody(achievementId, userName, achievementName, achievementDesc) },
        confirmButton = { Button(onClick = onDismiss) { ContinueButtonContent(appLanguage) } },
        dismissButton = { Button(onClick = onShare) { ShareButtonContent(appLanguage) } }
    )
}

/** Celebrates finishing the whole plan, with finish and share buttons. */
@Composable
fun FullPlanCelebrationDialog(userName: String, appLanguage: String, onDismiss: () -> Unit, onShare: () -> Unit) {
    val scale = remember { mutableStateOf(0.6f) }
    // Same entry animation as the achievement dialog, with its own state per dialog instance.
    LaunchedEffect(Unit) { animateCelebrationScaleToOne(scale) }
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.scale(scale.value),
        title = { Text(Localization.get("full_plan_title", appLanguage), textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) },
        text = {
            CelebrationBody(
                "toda_escritura", userName,
                Localization.get("full_plan_diamond", appLanguage), Localization.get("full_plan_desc", appLanguage)
            )
        },
        confirmButton = { Button(onClick = onDismiss) { Text(Localization.get("full_plan_btn", appLanguage), fontWeight = FontWeight.Bold) } },
        dismissButton = { Button(onClick = onShare) { ShareButtonContent(appLanguage) } }
    )
}

/** Badge, user name, title and description of a celebration dialog. */
@Composable
private fun CelebrationBody(id: String, userName: String, name: String, desc: String) {
    // Centered column with 8dp gaps, so the badge, name, title and description stack evenly.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // isCompleted is always true here, because these dialogs only appear for earned
        // achievements.
        AchievementBadge(id = id, isCompleted = true)
        Text(userName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(name, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary, textAlign = TextAlign.Center)
        Text(desc, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    }
}
