/*
 * Supplies the AnimatedContent transition between guide slides as a crossfade.
 */
package com.raldavio.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith

internal object UserGuideTransitionSpec : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(transitionScope: AnimatedContentTransitionScope<Int>): ContentTransform {
        // Both fades last 220 ms and run together, so the incoming slide fades in while the
        // outgoing one fades out.
        return fadeIn(animationSpec = tween(220)) togetherWith fadeOut(animationSpec = tween(220))
    }
}
