/*
 * Builds the yearly-progress card body: a localized title, an 18 dp spacer, then a full-width 120
 * dp canvas whose drawing is handed to YearlyBarsDrawer. Theme colours are read here during
 * composition, because the draw lambda runs in a DrawScope rather than a composable and cannot
 * read MaterialTheme itself.
 */
package com.raldavio.ui.screens

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldavio.data.Localization
import java.util.SortedMap

class YearlyProgressContent(
    private val appLanguage: String,
    private val yearStats: SortedMap<String, Pair<Int, Int>>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(Localization.get("yearly_progress_title", appLanguage), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(18.dp))
            
            val primary = MaterialTheme.colorScheme.primary
            val secondary = MaterialTheme.colorScheme.secondary
            val labelColor = MaterialTheme.colorScheme.onSurface
            // A new Paint is built on each composition and handed to the drawer, which resets its
            // colour and boldness per label. Centre alignment makes each label's x coordinate the
            // middle of its bar, and the text size is 32 px.
            val textPaint = Paint().apply { color = labelColor.toArgb(); textSize = 32f; textAlign = Paint.Align.CENTER }

            Canvas(modifier = Modifier.fillMaxWidth().height(120.dp), onDraw = YearlyBarsDrawer(yearStats, primary, secondary, textPaint, labelColor))
        }
    }
}
