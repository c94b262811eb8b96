/*
 * Shows one of two Compose screens, onboarding or the main app, depending on whether a plan start
 * date is stored, and schedules alarms on every creation. Language, theme mode and the start-date
 * flag are copied from preferences into remembered Compose state. Each callback writes the
 * preference first, then updates that state so the UI recomposes.
 */
package com.raldavio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.raldavio.data.BiblePlanRepository
import com.raldavio.data.NotificationReceiver
import com.raldavio.data.PreferencesManager
import com.raldavio.ui.screens.OnboardingScreen
import com.raldavio.ui.theme.RaldaVioTheme

class MainActivity : ComponentActivity() {

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including right after the first onCreate, so
        // each visit records an interaction.
        PreferencesManager(this).recordInteraction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val repository = BiblePlanRepository(this)
        val preferencesManager = PreferencesManager(this)
        // Also runs when the activity is recreated, for example after rotation, so alarms are
        // scheduled again each time.
        NotificationReceiver.scheduleAlarms(this)

        setContent {
            // remember reads preferences only when the activity is created. Later changes reach
            // the UI only through the callbacks below.
            var appLanguage by remember { mutableStateOf(preferencesManager.language) }
            var appThemeMode by remember { mutableStateOf(preferencesManager.themeMode) }
            var hasStartDate by remember { mutableStateOf(preferencesManager.hasStartDate()) }

            // Any stored mode other than "light" or "dark" follows the system setting.
            val isDarkTheme = when (appThemeMode) {
                "light" -> false
                "dark" -> true
                else -> isSystemInDarkTheme()
            }

            RaldaVioTheme(darkTheme = isDarkTheme) {
                if (hasStartDate) {
                    // onResetApp only clears the in-memory flag. After recreation, the flag is
                    // read again from hasStartDate().
                    MainAppScreen(
                        repository = repository,
                        preferencesManager = preferencesManager,
                        onResetApp = {
                            hasStartDate = false
                        },
                        currentLanguage = appLanguage,
                        onLanguageChanged = { newLang ->
                            preferencesManager.language = newLang
                            appLanguage = newLang
                        },
                        currentThemeMode = appThemeMode,
                        onThemeModeChanged = { newTheme ->
                            preferencesManager.themeMode = newTheme
                            appThemeMode = newTheme
                        }
                    )
                } else {
                    // All choices are saved before hasStartDate flips, so MainAppScreen reads the
                    // new values. Only the language is copied into state; the theme keeps its
                    // stored mode.
                    OnboardingScreen(
                        repository = repository,
                        onStartPlan = { name, date, useSundaysFree, initLang, initVersion ->
                            preferencesManager.userName = name
                            preferencesManager.setStartDate(date)
                            preferencesManager.useSundaysFree = useSundaysFree
                            preferencesManager.language = initLang
                            preferencesManager.bibleVersion = initVersion
                            appLanguage = initLang
                            hasStartDate = true
                        }
                    )
                }
            }
        }
    }
}
