/*
 * Supplies the app's colour palette through a Compose composition local. getProfessionalColors
 * builds a ZunoColors value for dark or light mode and a chosen accent. ZunoDynamicTheme provides
 * that value through LocalZunoColors to its content. FunkyColors reads the current palette from
 * the local in composable getters, so a read with no provider above it gets the dark Emerald
 * default. The aliases and gradients in FunkyColors are derived from the base entries rather than
 * stored separately.
 */
package com.example.zuno.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.example.zuno.data.customization.ColorAccent

/**
 * Each getter reads LocalZunoColors.current, so it can only be called during composition and
 * returns the colour from the nearest enclosing provider.
 */
object FunkyColors {
    val canvas: Color @Composable get() = LocalZunoColors.current.canvas
    val surface: Color @Composable get() = LocalZunoColors.current.surface
    val surfaceElevated: Color @Composable get() = LocalZunoColors.current.surfaceElevated
    val surfaceHighlight: Color @Composable get() = LocalZunoColors.current.surfaceHighlight
    val keyBackground: Color @Composable get() = LocalZunoColors.current.keyBackground
    val keyPressed: Color @Composable get() = LocalZunoColors.current.keyPressed
    val borderSubtle: Color @Composable get() = LocalZunoColors.current.borderSubtle
    val textPrimary: Color @Composable get() = LocalZunoColors.current.textPrimary
    val textSecondary: Color @Composable get() = LocalZunoColors.current.textSecondary
    val textMuted: Color @Composable get() = LocalZunoColors.current.textMuted
    val callGreen: Color @Composable get() = LocalZunoColors.current.callGreen
    val callRed: Color @Composable get() = LocalZunoColors.current.callRed
    val cyanAccent: Color @Composable get() = LocalZunoColors.current.cyanAccent
    val indigoAccent: Color @Composable get() = LocalZunoColors.current.indigoAccent
    val amberAccent: Color @Composable get() = LocalZunoColors.current.amberAccent

    // Aliases that resolve to the base palette entries above
    val coralRed: Color @Composable get() = callRed
    val keyTextPrimary: Color @Composable get() = textPrimary
    val keyTextSecondary: Color @Composable get() = textSecondary
    val borderActive: Color @Composable get() = callGreen
    val surfaceDark: Color @Composable get() = surfaceElevated

    /**
     * Both gradient stops are the same colour, so this brush paints a flat surfaceElevated fill.
     */
    val cardGradient: Brush @Composable get() =
        Brush.linearGradient(listOf(surfaceElevated, surfaceElevated))

    /**
     * Both stops are callGreen, so this draws a solid fill, and it always matches fabGradient.
     */
    val callButtonGradient: Brush @Composable get() =
        Brush.linearGradient(listOf(callGreen, callGreen))

    val fabGradient: Brush @Composable get() =
        Brush.linearGradient(listOf(callGreen, callGreen))
}

/**
 * The default factory runs only when no provider is above the reader. Because the local is static,
 * providing a new value recomposes the whole provided subtree instead of tracking individual
 * readers.
 */
val LocalZunoColors = staticCompositionLocalOf { getProfessionalColors(true, ColorAccent.EMERALD) }

/**
 * This builds a fresh palette on every call. In light mode, cyanAccent ignores the accent.
 */
fun getProfessionalColors(isDark: Boolean, accent: ColorAccent = ColorAccent.EMERALD): ZunoColors {
    // In both modes indigoAccent is set to primaryAccent. callGreen also uses it for every accent
    // except Emerald.
    val primaryAccent = accent.primaryColor
    
    return if (isDark) {
        ZunoColors(
            canvas = Color(0xFF000000),
            surface = Color(0xFF0D0D11),
            surfaceElevated = Color(0xFF14141A),
            surfaceHighlight = Color(0xFF1F1F27),
            keyBackground = Color(0xFF14141A),
            keyPressed = Color(0xFF282834),
            borderSubtle = Color(0xFF20202A),
            textPrimary = Color(0xFFF9FAFB),
            textSecondary = Color(0xFF9CA3AF),
            textMuted = Color(0xFF6B7280),
            // Call button uses the accent colour, with a fixed green for Emerald
            callGreen = if (accent == ColorAccent.EMERALD) Color(0xFF22C55E) else primaryAccent,
            callRed = Color(0xFFEF4444),
            cyanAccent = when (accent) {
                // Emerald and Sky Blue produce the same dark-mode cyan.
                ColorAccent.EMERALD -> Color(0xFF38BDF8)
                ColorAccent.SKY_BLUE -> Color(0xFF38BDF8)
                ColorAccent.ELECTRIC_INDIGO -> Color(0xFF818CF8)
                ColorAccent.ROSE -> Color(0xFFFB7185)
                ColorAccent.MONOCHROME -> Color(0xFFD4D4D8)
            },
            indigoAccent = primaryAccent, 
            amberAccent = Color(0xFFF59E0B),
            isDark = true
        )
    } else {
        // For example, with accent ROSE and isDark false, callGreen and indigoAccent both become
        // ROSE's primaryColor, while amberAccent and callRed stay fixed.
        ZunoColors(
            canvas = Color(0xFFF8FAFC),
            surface = Color(0xFFFFFFFF),
            surfaceElevated = Color(0xFFFFFFFF),
            surfaceHighlight = Color(0xFFF1F5F9),
            keyBackground = Color(0xFFFFFFFF),
            keyPressed = Color(0xFFE2E8F0),
            borderSubtle = Color(0xFFE2E8F0),
            textPrimary = Color(0xFF0F172A),
            textSecondary = Color(0xFF64748B),
            textMuted = Color(0xFF94A3B8),
            callGreen = if (accent == ColorAccent.EMERALD) Color(0xFF16A34A) else primaryAccent,
            callRed = Color(0xFFDC2626),
            cyanAccent = Color(0xFF0284C7),
            indigoAccent = primaryAccent,
            amberAccent = Color(0xFFD97706),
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
    // Changing isDark or accent here swaps the palette for everything inside content.
    val colors = getProfessionalColors(isDark, accent)
    // Any FunkyColors getter read within content resolves against this palette.
    CompositionLocalProvider(LocalZunoColors provides colors) {
        content()
    }
}
