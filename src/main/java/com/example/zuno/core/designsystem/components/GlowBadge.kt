/*
 * Renders a compact coloured label whose fill, ring and text all come from one colour by alpha, so
 * any colour gives a matching badge.
 */
package com.example.zuno.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyTokens

/**
 * Small pill tinted with [color]: a 15% fill, a 40% ring and the text in the full colour.
 */
@Composable
fun GlowBadge(text: String, color: Color) {
    // Padding comes after the fill and ring, so it insets the text inside the tinted pill rather
    // than adding space outside it.
    Box(
        modifier = Modifier
            .clip(FunkyTokens.shapePill)
            .background(color.copy(alpha = 0.15f))
            .border(1.dp, color.copy(alpha = 0.4f), FunkyTokens.shapePill)
            .padding(horizontal = 8.dp, vertical = 2.dp)
    ) {
        Text(text = text, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
