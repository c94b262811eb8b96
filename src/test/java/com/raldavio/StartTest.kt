package com.raldavio

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun freshInstallShowsOnboarding() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Configura tu Plan de Lectura").assertExists()
        compose.onNodeWithText("Hoy").assertDoesNotExist()
    }

    @Test
    fun startedPlanShowsTheFiveTabsWithTodaySelected() {
        startedPlan(LocalDate.now())
        ActivityScenario.launch(MainActivity::class.java)
        for (tab in listOf("Plan", "Blog", "Logros", "Ajustes")) compose.onNodeWithText(tab).assertExists()
        compose.onNodeWithText("Hoy").assertIsSelected()
    }
}
