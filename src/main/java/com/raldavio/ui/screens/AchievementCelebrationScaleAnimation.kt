/*
 * Sets the shared celebration scale state to 1f in one assignment and returns without suspending.
 */
package com.raldavio.ui.screens

import androidx.compose.runtime.MutableState

internal suspend fun animateCelebrationScaleToOne(scale: MutableState<Float>) {
    scale.value = 1f
}
