/*
 * Draws a bar chart of per-year reading progress on a Compose canvas, one bar per map entry in the
 * sorted map's key order. Each value is a pair of read and total counts. For each year it draws a
 * faint full-height track, then a fill whose height is proportional to read over total. The year
 * label goes below the bar and a percentage above the fill, both through the native canvas. The
 * shared textPaint is changed before each text draw, so colour and boldness are set anew for every
 * label.
 */
package com.raldavio.ui.screens

import android.graphics.Paint
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.unit.dp
import java.util.SortedMap

class YearlyBarsDrawer(
    private val yearStats: SortedMap<String, Pair<Int, Int>>,
    private val primaryColor: Color,
    private val secondaryColor: Color,
    private val textPaint: Paint,
    private val labelColor: Color
) : (DrawScope) -> Unit {
    override fun invoke(canvasScope: DrawScope) {
        val barCount = yearStats.size
        val spacing = with(canvasScope) { 32.dp.toPx() }
        // Bars split whatever width is left after barCount+1 equal gaps. For example, 400 px wide
        // with 3 years and 32 px spacing gives (400-128)/3, about 90.7 px per bar. An empty map
        // draws nothing, because the loop below never runs.
        val barWidth = if (barCount > 0) (canvasScope.size.width - (spacing * (barCount + 1))) / barCount else canvasScope.size.width
        
        var currentIndex = 0
        yearStats.forEach { (year, stats) ->
            val (read, total) = stats
            // Progreso del año
            val progress = if (total > 0) read.toFloat() / total else 0f
            // Each bar begins after its own leading gap, so index 1 starts at
            // 1*(barWidth+spacing)+spacing.
            val barLeft = currentIndex * (barWidth + spacing) + spacing
            
            // Dibujar barra de fondo
            val maxHeight = canvasScope.size.height - with(canvasScope) { 30.dp.toPx() }
            
            canvasScope.drawRoundRect(
                color = primaryColor.copy(alpha = 0.08f),
                topLeft = Offset(barLeft, 0f),
                size = Size(barWidth, maxHeight),
                cornerRadius = CornerRadius(with(canvasScope) { 10.dp.toPx() }),
                style = Fill
            )
            
            // Dibujar progreso del año (relleno según el progreso)
            val progressHeight = progress * maxHeight
            // A zero read count or a zero total leaves the height at 0, and the fill is skipped.
            // Reaching or passing the total switches the fill to secondaryColor.
            if (progressHeight > 0) {
                canvasScope.drawRoundRect(
                    color = if (progress >= 1f) secondaryColor else primaryColor,
                    topLeft = Offset(barLeft, maxHeight - progressHeight),
                    size = Size(barWidth, progressHeight),
                    cornerRadius = CornerRadius(with(canvasScope) { 10.dp.toPx() }),
                    style = Fill
                )
            }
            
            // Etiqueta del año
            canvasScope.drawContext.canvas.nativeCanvas.drawText(
                year,
                barLeft + barWidth / 2,
                canvasScope.size.height - 15,
                textPaint.apply { 
                    color = labelColor.toArgb()
                    // Bold must be cleared here because the previous year's percentage label left
                    // the shared paint bold.
                    isFakeBoldText = false
                }
            )
            
            // Porcentaje superior
            canvasScope.drawContext.canvas.nativeCanvas.drawText(
                String.format("%.0f%%", progress * 100),
                barLeft + barWidth / 2,
                maxHeight - progressHeight - 10,
                textPaint.apply { 
                    // The percentage sits 10 px above the fill's top, so it rises with the bar.
                    // The %.0f format rounds, so 2 of 3 read shows 67%.
                    color = (if (progress >= 1f) secondaryColor else primaryColor).toArgb()
                    isFakeBoldText = true
                }
            )
            // The index is advanced by hand because forEach over the map gives no position.
            currentIndex++
        }
    }
}
