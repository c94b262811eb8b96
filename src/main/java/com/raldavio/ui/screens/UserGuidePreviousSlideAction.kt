/*
 * Steps the shared slide index back by one each time it is invoked.
 */
package com.raldavio.ui.screens

import androidx.compose.runtime.MutableIntState

internal class UserGuidePreviousSlideAction(
    private val currentSlideState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        currentSlideState.intValue--
    }
}
