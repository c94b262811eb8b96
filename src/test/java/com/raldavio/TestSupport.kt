package com.raldavio

import androidx.test.core.app.ApplicationProvider
import com.raldavio.data.PreferencesManager
import java.time.LocalDate

/** Stores what onboarding stores, so that MainActivity opens on the tabs. */
fun startedPlan(start: LocalDate, sundaysFree: Boolean = false, language: String = "es"): PreferencesManager {
    val prefs = PreferencesManager(ApplicationProvider.getApplicationContext())
    prefs.userName = "Ana"
    prefs.setStartDate(start)
    prefs.useSundaysFree = sundaysFree
    prefs.language = language
    prefs.setSeenGuide(true)
    return prefs
}
