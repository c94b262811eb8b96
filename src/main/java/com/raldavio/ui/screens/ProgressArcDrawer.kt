/*
 * Draws a circular progress ring onto a Compose canvas. It first draws a full track circle in
 * trackColor, then a round-capped arc from twelve o'clock whose sweep is progressPercent of 360
 * degrees. The arc uses accentColor once the percent reaches 100 and primaryColor below that. Both
 * arcs share one stroke width, diameter and top-left, so the progress arc lies exactly over the
 * track.
 */
package com.raldavio.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

class ProgressArcDrawer(
    private val trackColor: Color,
    private val progressPercent: Float,
    private val accentColor: Color,
    private val primaryColor: Color
) : (DrawScope) -> Unit {
    override fun invoke(canvasScope: DrawScope) {
        val stroke = with(canvasScope) { 8.dp.toPx() }
        // The stroke is centred on the arc's path, so subtracting one full stroke width keeps it
        // inside the canvas. For example, a 96 by 96 px canvas with an 8 px stroke gives an 88 px
        // diameter, offset 4 px on each side.
        val diameter = minOf(canvasScope.size.width, canvasScope.size.height) - stroke
        val topLeft = Offset((canvasScope.size.width - diameter) / 2f, (canvasScope.size.height - diameter) / 2f)
        
        // Track de fondo
        canvasScope.drawArc(
            color = trackColor, 
            startAngle = 0f, 
            sweepAngle = 360f, 
            useCenter = false,
            topLeft = topLeft, 
            size = Size(diameter, diameter), 
            style = Stroke(width = stroke)
        )
        
        // Arco de progreso
        canvasScope.drawArc(
            color = if (progressPercent >= 100f) accentColor else primaryColor,
            startAngle = -90f, // Empieza desde las 12 en punto
            sweepAngle = (progressPercent / 100f) * 360f,
            useCenter = false,
            topLeft = topLeft, 
            size = Size(diameter, diameter), 
            style = Stroke(width = stroke, cap = StrokeCap.Round)
        )
    }
}
