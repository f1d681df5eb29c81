package com.example.zuno.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Every getter reads LocalZunoColors.current when it is called, so it can only be used inside
 * composition and returns the nearest provided palette.
 */
object FunkyColors {
    val Canvas: Color @Composable get() = LocalZunoColors.current.canvas
    val Surface: Color @Composable get() = LocalZunoColors.current.surface
    val SurfaceElevated: Color @Composable get() = LocalZunoColors.current.surfaceElevated
    val SurfaceHighlight: Color @Composable get() = LocalZunoColors.current.surfaceHighlight
    val KeyBackground: Color @Composable get() = LocalZunoColors.current.keyBackground
    val KeyPressed: Color @Composable get() = LocalZunoColors.current.keyPressed
    val BorderSubtle: Color @Composable get() = LocalZunoColors.current.borderSubtle
    val TextPrimary: Color @Composable get() = LocalZunoColors.current.textPrimary
    val TextSecondary: Color @Composable get() = LocalZunoColors.current.textSecondary
    val TextMuted: Color @Composable get() = LocalZunoColors.current.textMuted
    val CallGreen: Color @Composable get() = LocalZunoColors.current.callGreen
    val CallRed: Color @Composable get() = LocalZunoColors.current.callRed
    val CyanAccent: Color @Composable get() = LocalZunoColors.current.cyanAccent
    val IndigoAccent: Color @Composable get() = LocalZunoColors.current.indigoAccent
    val AmberAccent: Color @Composable get() = LocalZunoColors.current.amberAccent

    // Aliases that resolve to the base palette entries above
    val CoralRed: Color @Composable get() = CallRed
    val KeyTextPrimary: Color @Composable get() = TextPrimary
    val KeyTextSecondary: Color @Composable get() = TextSecondary
    val BorderActive: Color @Composable get() = CallGreen
    val SurfaceDark: Color @Composable get() = SurfaceElevated

    /**
     * Each read builds a new Brush from the current palette. Passing the same colour twice gives a
     * flat fill that still fits Brush-typed parameters.
     */
    val CardGradient: Brush @Composable get() =
        Brush.linearGradient(listOf(SurfaceElevated, SurfaceElevated))

    val CallButtonGradient: Brush @Composable get() =
        Brush.linearGradient(listOf(CallGreen, CallGreen))

    val FabGradient: Brush @Composable get() =
        Brush.linearGradient(listOf(CallGreen, CallGreen))
}
