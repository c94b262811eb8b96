/*
 * Renders the Blog tab by passing the app language to BlogScreen; invoke matches the content
 * lambda of a Navigation Compose destination.
 */
package com.raldavio

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.raldavio.ui.screens.BlogScreen

/** The "Blog" tab. */
class BlogPage(
    private val appLanguage: String
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        BlogScreen(appLanguage)
    }
}
