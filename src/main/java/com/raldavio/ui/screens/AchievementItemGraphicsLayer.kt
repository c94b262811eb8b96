/*
 * Sets a graphics layer's alpha to one half, so any content drawn through this layer appears
 * dimmed.
 */
package com.raldavio.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

object AchievementItemGraphicsLayer : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0.5f
    }
}
