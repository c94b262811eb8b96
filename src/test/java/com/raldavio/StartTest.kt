/*
 * Launches MainActivity on a clean install and drives onboarding through Compose. The setup screen
 * must show without the Hoy tab, then entering a name and starting the plan must bring up the tabs
 * with Hoy selected.
 */
package com.raldavio

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: MainActivity from onboarding on a fresh install to the five tabs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The rule is empty because ActivityScenario launches the activity itself; the rule only finds
     * and acts on its nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun freshInstallGoesFromOnboardingToTheTabs() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Configura tu Plan de Lectura").assertExists()
        compose.onNodeWithText("Hoy").assertDoesNotExist()

        compose.onNodeWithText("Tu Nombre").performTextInput("Ana")
        // The button is scrolled into view first, since it may sit below the visible part of the
        // form.
        compose.onNodeWithText("Comenzar Plan").performScrollTo().performClick()

        for (tab in listOf("Plan", "Blog", "Logros", "Ajustes")) compose.onNodeWithText(tab).assertExists()
        compose.onNodeWithText("Hoy").assertIsSelected()
    }
}
