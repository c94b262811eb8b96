package com.raldavio

import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.PreferencesManager
import java.time.LocalDate

/**
 * Stores what onboarding stores, so that MainActivity opens on the tabs. FileProvider caches its
 * roots statically, and each Robolectric test has a new cache dir, so the cache is cleared too.
 */
fun startedPlan(start: LocalDate, sundaysFree: Boolean = false, language: String = "es"): PreferencesManager {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val prefs = PreferencesManager(ApplicationProvider.getApplicationContext())
    prefs.userName = "Ana"
    prefs.setStartDate(start)
    prefs.useSundaysFree = sundaysFree
    prefs.language = language
    prefs.setSeenGuide(true)
    return prefs
}
