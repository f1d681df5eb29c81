/*
 * Keeps the user's appearance choices in a private SharedPreferences file and mirrors them in a
 * StateFlow that observers collect. The flow starts from what loadSettings reads at construction.
 * After that, each setter writes its keys with apply() and then publishes a copied snapshot, so
 * readers see the change at once while the disk write finishes in the background.
 */
package com.example.zuno.data.customization

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Local device persistence for [CustomizationSettings] options.
 */
class CustomizationPreferences(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("zuno_customization", Context.MODE_PRIVATE)

    /**
     * Must stay below prefs, because initializers run in declaration order and loadSettings reads
     * prefs.
     */
    private val _settings = MutableStateFlow(loadSettings())
    val settings: StateFlow<CustomizationSettings> = _settings.asStateFlow()

    private fun loadSettings(): CustomizationSettings {
        // getString has a nullable return type, so the elvis operator still guarantees a non-null
        // name.
        val themeModeStr = prefs.getString("theme_mode", ThemeMode.DARK.name) ?: ThemeMode.DARK.name
        val isDark = prefs.getBoolean("is_dark_mode", true)
        val accentStr = prefs.getString("color_accent", ColorAccent.EMERALD.name) ?: ColorAccent.EMERALD.name
        val motionName = prefs.getString("motion_preset", MotionPreset.SMOOTH.name) ?: MotionPreset.SMOOTH.name
        val haptics = prefs.getBoolean("haptics_enabled", true)

        // Unknown stored names fall back to the defaults
        val themeMode = runCatching { ThemeMode.valueOf(themeModeStr) }.getOrDefault(ThemeMode.DARK)
        val accent = runCatching { ColorAccent.valueOf(accentStr) }.getOrDefault(ColorAccent.EMERALD)
        val motion = runCatching { MotionPreset.valueOf(motionName) }.getOrDefault(MotionPreset.SMOOTH)

        return CustomizationSettings(
            themeMode = themeMode,
            isDarkMode = isDark,
            colorAccent = accent,
            motionPreset = motion,
            hapticsEnabled = haptics
        )
    }

    /**
     * SYSTEM is stored with the dark flag set to true, and LIGHT is the only mode that stores
     * false.
     */
    fun setThemeMode(mode: ThemeMode) {
        val isDark = when (mode) {
            ThemeMode.SYSTEM -> true
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
        }
        prefs.edit()
            .putString("theme_mode", mode.name)
            .putBoolean("is_dark_mode", isDark)
            .apply()
        _settings.value = _settings.value.copy(themeMode = mode, isDarkMode = isDark)
    }

    /**
     * Setting the flag directly replaces any SYSTEM choice: true stores DARK and false stores
     * LIGHT, so both keys stay in step.
     */
    fun setDarkMode(isDark: Boolean) {
        prefs.edit()
            .putBoolean("is_dark_mode", isDark)
            .putString("theme_mode", if (isDark) ThemeMode.DARK.name else ThemeMode.LIGHT.name)
            .apply()
        _settings.value = _settings.value.copy(
            isDarkMode = isDark,
            themeMode = if (isDark) ThemeMode.DARK else ThemeMode.LIGHT
        )
    }

    /**
     * Every setter follows the same order: persist the key, then publish a copy that changes only
     * that field.
     */
    fun setColorAccent(accent: ColorAccent) {
        prefs.edit().putString("color_accent", accent.name).apply()
        _settings.value = _settings.value.copy(colorAccent = accent)
    }

    fun setMotionPreset(preset: MotionPreset) {
        prefs.edit().putString("motion_preset", preset.name).apply()
        _settings.value = _settings.value.copy(motionPreset = preset)
    }

    fun setHapticsEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("haptics_enabled", enabled).apply()
        _settings.value = _settings.value.copy(hapticsEnabled = enabled)
    }
}
