package com.raldavio.ui.screens

import androidx.compose.runtime.MutableIntState

internal class UserGuideNextSlideAction(
    private val totalSlides: Int,
    private val onDismiss: () -> Unit,
    private val currentSlideState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Advance until the last slide; on the last slide the button closes the guide
        if (currentSlideState.intValue < totalSlides - 1) {
            // With totalSlides 3, slides 0 and 1 advance, and slide 2 calls onDismiss instead of
            // moving past the end.
            currentSlideState.intValue++
        } else {
            onDismiss()
        }
    }
}
