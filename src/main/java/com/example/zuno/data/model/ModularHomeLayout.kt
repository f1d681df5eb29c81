/*
 * Immutable home-screen settings: an ordered module list plus one-handed, haptic and number-pill
 * toggles.
 */
package com.example.zuno.data.model

/**
 * The default list builds four ModuleConfig entries, SEARCH, FAVOURITES, RECENTS_PREVIEW and
 * KEYPAD, each with true and indices 0 to 3.
 */
data class ModularHomeLayout(
    val modules: List<ModuleConfig> = listOf(
        ModuleConfig(ModuleType.SEARCH, true, 0),
        ModuleConfig(ModuleType.FAVOURITES, true, 1),
        ModuleConfig(ModuleType.RECENTS_PREVIEW, true, 2),
        ModuleConfig(ModuleType.KEYPAD, true, 3),
    ),
    val oneHandedMode: Boolean = false,
    val hapticFeedbackEnabled: Boolean = true,
    val showNumberIntelligencePill: Boolean = true,
)
