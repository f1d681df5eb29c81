package com.example.zuno.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.example.zuno.data.customization.ColorAccent

/**
 * The default applies only where no ZunoDynamicTheme is above: dark mode with the Emerald accent.
 * Because the local is static, providing a new palette recomposes the whole subtree under it.
 */
val LocalZunoColors = staticCompositionLocalOf { getProfessionalColors(true, ColorAccent.EMERALD) }

/**
 * This builds a fresh palette on every call. In light mode, callRingingBlue ignores the accent.
 */
fun getProfessionalColors(isDark: Boolean, accent: ColorAccent = ColorAccent.EMERALD): ZunoColors {
    val primaryAccent = accent.primaryColor
    
    return if (isDark) {
        ZunoColors(
            canvas = Color(0xFF000000),
            backgroundElevated = Color(0xFF0D0D11),
            surfaceElevated = Color(0xFF14141A),
            surfaceCard = Color(0xFF1F1F27),
            surfaceOverlay = Color(0xFF14141A),
            keypadKeyFill = Color(0xFF282834),
            keypadBackground = Color(0xFF20202A),
            textPrimary = Color(0xFFF9FAFB),
            textMuted = Color(0xFF9CA3AF),
            textOnAccent = Color(0xFF6B7280),
            // Call button uses the accent colour, with a fixed green for Emerald
            callGreen = if (accent == ColorAccent.EMERALD) Color(0xFF22C55E) else primaryAccent,
            callGreenPressed = Color(0xFFEF4444),
            callRingingBlue = when (accent) {
                // This `when` is an expression with no `else`, so any new ColorAccent entry must
                // be added here or the code will not compile.
                ColorAccent.EMERALD -> Color(0xFF38BDF8)
                ColorAccent.SKY_BLUE -> Color(0xFF38BDF8)
                ColorAccent.ELECTRIC_INDIGO -> Color(0xFF818CF8)
                ColorAccent.ROSE -> Color(0xFFFB7185)
                ColorAccent.MONOCHROME -> Color(0xFFD4D4D8)
            },
            callAnsweredOrange = primaryAccent, 
            callMissedRed = Color(0xFFF59E0B),
            isDark = true
        )
    } else {
        ZunoColors(
            canvas = Color(0xFFF8FAFC),
            backgroundElevated = Color(0xFFFFFFFF),
            surfaceElevated = Color(0xFFFFFFFF),
            surfaceCard = Color(0xFFF1F5F9),
            surfaceOverlay = Color(0xFFFFFFFF),
            keypadKeyFill = Color(0xFFE2E8F0),
            keypadBackground = Color(0xFFE2E8F0),
            textPrimary = Color(0xFF0F172A),
            textMuted = Color(0xFF64748B),
            textOnAccent = Color(0xFF94A3B8),
            callGreen = if (accent == ColorAccent.EMERALD) Color(0xFF16A34A) else primaryAccent,
            callGreenPressed = Color(0xFFDC2626),
            callRingingBlue = Color(0xFF0284C7),
            callAnsweredOrange = primaryAccent,
            callMissedRed = Color(0xFFD97706),
            isDark = false
        )
    }
}

@Composable
fun ZunoDynamicTheme(
    isDark: Boolean = true,
    accent: ColorAccent = ColorAccent.EMERALD,
    content: @Composable () -> Unit
) {
    // The palette is rebuilt on every recomposition, so a changed isDark or accent takes effect at
    // once.
    val colors = getProfessionalColors(isDark, accent)
    CompositionLocalProvider(LocalZunoColors provides colors) {
        content()
    }
}
