/*
 * Fixed set of accent choices, each pairing a display title with its primary color as a packed
 * ARGB value.
 */
package com.example.zuno.data.customization

import androidx.compose.ui.graphics.Color

enum class ColorAccent(val title: String, val primaryColor: Color) {
    EMERALD("Emerald Green", Color(0xFF22C55E)),
    SKY_BLUE("Sky Blue", Color(0xFF0284C7)),
    ELECTRIC_INDIGO("Indigo", Color(0xFF6366F1)),
    ROSE("Rose", Color(0xFFE11D48)),
    MONOCHROME("Titanium Monochrome", Color(0xFFE4E4E7))
}
