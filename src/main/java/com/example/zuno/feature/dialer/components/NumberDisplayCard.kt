/*
 * Shows the number being dialed in a centered card, or a muted placeholder when no digits have
 * been entered. The raw number decides between the two states and triggers the scroll effect. The
 * text that is displayed comes from the formatted number when that has visible text, otherwise
 * from the raw digits.
 */
package com.example.zuno.feature.dialer.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens

@Composable
fun NumberDisplayCard(
    number: String,
    formattedNumber: String,
    modifier: Modifier = Modifier,
    onDelete: () -> Unit,
    onClearAll: () -> Unit,
) {
    // One scroll state is shared by the effect below and the row's horizontalScroll, so the effect
    // can move that row.
    val scrollState = rememberScrollState()

    // Keep the most recently typed digits in view.
    LaunchedEffect(number) {
        // The effect is keyed on number, so it runs again after every edit. It is skipped when the
        // number is empty, because the scrolling row is not composed then.
        if (number.isNotEmpty()) {
            // maxValue is how far the row can scroll, so scrolling to it brings the end of the
            // text into view. When the text fits, maxValue is 0 and the row stays put.
            scrollState.scrollTo(scrollState.maxValue)
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = FunkyTokens.spaceStandard, vertical = FunkyTokens.spaceMedium),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A blank formattedNumber falls back to the raw number: for example, "" or "  " with
            // number "555" displays "555".
            val displayText = formattedNumber.ifBlank { number }

            // This tests the raw number, not displayText, so any formatted text is hidden whenever
            // number is empty.
            if (number.isEmpty()) {
                Text(
                    text = "Enter a number",
                    modifier = Modifier.padding(vertical = 12.dp),
                    color = FunkyColors.textMuted,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
            } else {
                // Centered arrangement only shows while the text fits. Once the text is wider than
                // the card, the row scrolls instead.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(scrollState),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = displayText,
                        color = FunkyColors.textPrimary,
                        fontSize = FunkyTokens.displayNumberFontSize,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 1.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
