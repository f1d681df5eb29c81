/*
 * Renders a centered one-line summary of a NumberIntelligence: the country and number type joined
 * by " · ", then a colored validity label. AnimatedVisibility fades the row in and out as
 * hasContent changes. Both the visibility test and the row's contents are recomputed from the same
 * intelligence value on each recomposition.
 */
package com.example.zuno.feature.dialer.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.intelligence.NumberIntelligence
import com.example.zuno.core.intelligence.NumberValidity
import com.example.zuno.core.intelligence.PhoneNumberType

/**
 * Pill showing the country and number type, followed by a validity label.
 * Displays e.g. "United States · Mobile • ✓ Valid".
 * Hidden when there is no meaningful data to show.
 */
@Composable
fun IntelligencePill(
    intelligence: NumberIntelligence,
    modifier: Modifier = Modifier
) {
    // Raw input must be non-blank first, so whitespace-only input hides the pill even when a
    // country is known. After that, either a country name or any validity other than EMPTY is
    // enough to show it.
    val hasContent = intelligence.rawInput.isNotBlank() &&
        (intelligence.countryName.isNotBlank() || intelligence.validity != NumberValidity.EMPTY)

    AnimatedVisibility(
        visible = hasContent,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        val parts = mutableListOf<String>()
        if (intelligence.countryName.isNotBlank()) parts.add(intelligence.countryName)
        // An UNKNOWN type is left out, so a known country with an unknown type shows just the
        // country name, with no trailing separator.
        if (intelligence.numberType != PhoneNumberType.UNKNOWN) {
            parts.add(intelligence.numberType.displayName)
        }
        // EMPTY and any other unlisted validity map to an empty label, which later skips the whole
        // validity section, bullet included.
        val validityLabel = when (intelligence.validity) {
            NumberValidity.VALID -> "✓ Valid"
            NumberValidity.INVALID_FORMAT -> "Invalid format"
            NumberValidity.POSSIBLE -> "Possible"
            else -> ""
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This skips the summary Text entirely when no country or type is present, rather than
            // rendering an empty string.
            if (parts.isNotEmpty()) {
                Text(
                    text = parts.joinToString(" · "),
                    color = FunkyColors.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            if (validityLabel.isNotBlank()) {
                // The bullet and its spacers appear only when both a summary and a label exist, so
                // a label on its own has no leading bullet.
                if (parts.isNotEmpty()) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "•",
                        color = FunkyColors.textMuted,
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // Only POSSIBLE reaches the else branch here, because every other non-listed
                // validity produced a blank label and never enters this block.
                val accentColor = when (intelligence.validity) {
                    NumberValidity.VALID -> FunkyColors.callGreen
                    NumberValidity.INVALID_FORMAT -> FunkyColors.coralRed
                    else -> FunkyColors.amberAccent
                }
                Text(
                    text = validityLabel,
                    color = accentColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
