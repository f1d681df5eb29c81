/*
 * Holds fixed design constants for spacing, corner radii, shapes, component sizes and font sizes;
 * most shapes are built from the radius values above them.
 */
package com.example.zuno.core.designsystem.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object FunkyTokens {
    // Spacing (4dp grid)
    val spaceMicro   = 4.dp
    val spaceSmall   = 8.dp
    val spaceMedium  = 12.dp
    val spaceStandard = 16.dp
    val spaceLarge   = 24.dp
    val spaceXLarge  = 32.dp
    val spaceHuge    = 48.dp

    // Radii
    val radiusPill   = 999.dp   // fully pill-shaped
    val radiusLarge  = 24.dp    // cards & sheets
    val radiusMedium = 16.dp
    val radiusSmall  = 10.dp
    val radiusKeypadKey = 24.dp // keypad keys

    val shapeKey     = RoundedCornerShape(radiusKeypadKey)
    val shapeCard    = RoundedCornerShape(radiusLarge)
    val shapePill    = RoundedCornerShape(radiusPill)
    /**
     * Rounds only the top corners, leaving the bottom edge square; its 24.dp is a literal rather
     * than radiusLarge, so changing radiusLarge does not change this shape.
     */
    val shapeSheet   = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)

    // Sizing
    val keyHeight    = 72.dp
    val keyWidth     = 72.dp
    val callButtonSize = 68.dp
    val fabSize      = 56.dp

    // Font sizes
    val digitFontSize         = 32.sp
    val lettersFontSize       = 11.sp
    val displayNumberFontSize = 38.sp
}
