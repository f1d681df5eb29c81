package com.example.zuno.core.designsystem.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object FunkyTokens {
    // Spacing (4dp grid)
    val SpaceMicro   = 4.dp
    val SpaceSmall   = 8.dp
    val SpaceMedium  = 12.dp
    val SpaceStandard = 16.dp
    val SpaceLarge   = 24.dp
    val SpaceXLarge  = 32.dp
    val SpaceHuge    = 48.dp

    // Radii
    val RadiusPill   = 999.dp   // fully pill-shaped
    val RadiusLarge  = 24.dp    // cards & sheets
    val RadiusMedium = 16.dp
    val RadiusSmall  = 10.dp
    val RadiusKeypadKey = 24.dp // keypad keys

    val ShapeKey     = RoundedCornerShape(RadiusKeypadKey)
    val ShapeCard    = RoundedCornerShape(RadiusLarge)
    /**
     * RoundedCornerShape clamps each corner to half the shorter side, so 999dp gives fully round
     * ends on any shape under 1998dp tall.
     */
    val ShapePill    = RoundedCornerShape(RadiusPill)
    val ShapeSheet   = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)

    // Sizing
    val KeyHeight    = 72.dp
    val KeyWidth     = 72.dp
    val CallButtonSize = 68.dp
    val FabSize      = 56.dp

    // Font sizes
    val DigitFontSize         = 32.sp
    val LettersFontSize       = 11.sp
    val DisplayNumberFontSize = 38.sp
}
