/*
 * Immutable snapshot of all customization options; its defaults match the fallbacks
 * CustomizationPreferences uses for missing keys.
 */
package com.example.zuno.data.customization

data class CustomizationSettings(
    val themeMode: ThemeMode = ThemeMode.DARK,
    val isDarkMode: Boolean = true,
    val colorAccent: ColorAccent = ColorAccent.EMERALD,
    val motionPreset: MotionPreset = MotionPreset.SMOOTH,
    val hapticsEnabled: Boolean = true
)
