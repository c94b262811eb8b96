/*
 * Toggles whether the theme dropdown is open, by acting on the shared themeExpanded state through
 * a pair of private helpers.
 */
package com.raldavio.ui.screens

import androidx.compose.runtime.MutableState

private class ThemeExpandedToggle(
    private val themeExpanded: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * The expanded argument is ignored and the current value is flipped, so an open menu (true)
     * becomes false even when true is passed.
     */
    override fun invoke(expanded: Boolean) {
        setThemeExpanded(themeExpanded, !isThemeExpanded(themeExpanded))
    }
}

private fun isThemeExpanded(themeExpanded: MutableState<Boolean>): Boolean = themeExpanded.value

private fun setThemeExpanded(themeExpanded: MutableState<Boolean>, expanded: Boolean) {
    themeExpanded.value = expanded
}
