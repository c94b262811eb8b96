/*
 * Returns a click handler that asks the repository for a Bible Gateway URL for the reading in the
 * saved Bible version and opens it in a custom tab.
 */
package com.raldavio.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.PreferencesManager

@Composable
internal fun CalendarOpenReadingAction(
    repository: BiblePlanRepository,
    reading: String,
    prefs: PreferencesManager,
    context: Context
): () -> Unit {

    return {
        val url = repository.getBibleGatewayUrl(reading, prefs.bibleVersion)
        // An empty URL makes the click do nothing.
        if (url.isNotEmpty()) openCustomTab(context, url)
    }
}
