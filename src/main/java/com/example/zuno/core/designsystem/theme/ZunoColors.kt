/*
 * Holds one theme's palette as fifteen named Color values plus an isDark flag.
 */
package com.example.zuno.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * As a data class, copy() can derive a variant palette, and isDark stays true unless passed.
 */
data class ZunoColors(
    val canvas: Color,
    val surface: Color,
    val surfaceElevated: Color,
    val surfaceHighlight: Color,
    val keyBackground: Color,
    val keyPressed: Color,
    val borderSubtle: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val callGreen: Color,
    val callRed: Color,
    val cyanAccent: Color,
    val indigoAccent: Color,
    val amberAccent: Color,
    val isDark: Boolean = true
)
