/*
 * Theme choices with titles; CustomizationPreferences stores SYSTEM with the dark flag set.
 */
package com.example.zuno.data.customization

enum class ThemeMode(val title: String) {
    SYSTEM("System Default"),
    DARK("OLED Dark"),
    LIGHT("Ceramic Light")
}
