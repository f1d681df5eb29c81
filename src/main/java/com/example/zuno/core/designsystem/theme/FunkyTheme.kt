/*
 * Wraps composable content in the app theme: it resolves a palette from the dark flag and accent,
 * maps it onto Material 3 color roles, and nests MaterialTheme inside ZunoDynamicTheme, which gets
 * the same two inputs.
 */
package com.example.zuno.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import com.example.zuno.data.customization.ColorAccent

/**
 * Callers that pass only content get the dark variant with the EMERALD accent.
 */
@Composable
fun ZunoTheme(
    isDark: Boolean = true,
    accent: ColorAccent = ColorAccent.EMERALD,
    content: @Composable () -> Unit
) {
    val zunoColors = getProfessionalColors(isDark, accent)
    // Both branches assign the same roles from the palette; they differ only in the Material 3
    // baseline defaults used for roles not set here, which are dark or light to match isDark.
    val colorScheme = if (isDark) {
        darkColorScheme(
            primary = zunoColors.callGreen,
            onPrimary = Color.White,
            secondary = zunoColors.indigoAccent,
            onSecondary = Color.White,
            tertiary = zunoColors.cyanAccent,
            onTertiary = Color.White,
            background = zunoColors.canvas,
            onBackground = zunoColors.textPrimary,
            surface = zunoColors.surfaceElevated,
            onSurface = zunoColors.textPrimary
        )
    } else {
        lightColorScheme(
            primary = zunoColors.callGreen,
            onPrimary = Color.White,
            secondary = zunoColors.indigoAccent,
            onSecondary = Color.White,
            tertiary = zunoColors.cyanAccent,
            onTertiary = Color.White,
            background = zunoColors.canvas,
            onBackground = zunoColors.textPrimary,
            surface = zunoColors.surfaceElevated,
            onSurface = zunoColors.textPrimary
        )
    }
    // Content runs inside both wrappers, so it can read the MaterialTheme color scheme and
    // whatever ZunoDynamicTheme supplies for the same isDark and accent.
    ZunoDynamicTheme(isDark = isDark, accent = accent) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content
        )
    }
}
