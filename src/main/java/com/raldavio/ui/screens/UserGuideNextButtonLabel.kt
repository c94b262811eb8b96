/*
 * Renders the forward button's label from the shared slide index, switching its text on the final
 * slide to match UserGuideNextSlideAction, which closes the guide there.
 */
package com.raldavio.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight
import com.raldavio.data.Localization

internal class UserGuideNextButtonLabel(
    private val totalSlides: Int,
    private val appLanguage: String,
    private val currentSlideState: MutableIntState
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // With totalSlides 3, index 2 shows guide_btn_finish, while indexes 0 and 1 show
        // guide_btn_next.
        Text(
            text = if (currentSlideState.intValue == totalSlides - 1) Localization.get("guide_btn_finish", appLanguage) else Localization.get("guide_btn_next", appLanguage),
            fontWeight = FontWeight.Bold
        )
    }
}
