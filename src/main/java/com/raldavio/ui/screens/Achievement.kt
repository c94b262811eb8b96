/*
 * Immutable record of one achievement's id, display text, unlock state and icon.
 */
package com.raldavio.ui.screens

data class Achievement(
    val id: String,
    val name: String,
    val desc: String,
    val isUnlocked: Boolean,
    val icon: String
)
