/*
 * Draws a bordered card container for any content: the caller's modifier, then a shadow, a clip to
 * the shape, the elevated surface fill and a 1dp border, with the content laid inside.
 */
package com.example.zuno.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens

/**
 * Card surface: the elevated fill inside a 1dp border. Shadow comes before clip so the clip does
 * not cut the shadow off.
 */
@Composable
fun FunkyCard(
    modifier: Modifier = Modifier,
    shape: Shape = FunkyTokens.shapeCard,
    borderColor: Color = FunkyColors.borderSubtle,
    elevation: Dp = 0.dp,
    content: @Composable () -> Unit
) {
    // The caller's modifier comes first, so any padding or size passed in applies outside the
    // shadow and fill rather than inside the card.
    Box(
        modifier = modifier
            .shadow(elevation, shape)
            .clip(shape)
            .background(FunkyColors.surfaceElevated)
            .border(1.dp, borderColor, shape)
    ) {
        content()
    }
}
