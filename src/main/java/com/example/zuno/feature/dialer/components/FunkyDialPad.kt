/*
 * Renders a phone-style keypad in Compose: four rows of three digit keys, followed by a bottom row
 * with a centred call or run button and a delete button. It holds no state of its own. Every press
 * goes out through the caller's callbacks, and the caller's `classification` and `hasInput` decide
 * how the bottom row looks. Digit taps send the key's character through `onDigitPress`, and only
 * the 0 key also reports a long press. The action button switches to a run style whenever
 * `classification.category` is anything other than `REGULAR_CALL`.
 */
package com.example.zuno.feature.dialer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.example.zuno.core.designsystem.motion.Haptics
import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.core.ussd.DialCategory
import com.example.zuno.core.ussd.DialClassification

/**
 * `modifier` is applied to the outer column before its full-width fill and 24dp horizontal
 * padding. `onDeletePress` and `onClearAll` default to no-ops, so callers that never pass
 * `hasInput = true` can omit them.
 */
@Composable
fun FunkyDialPad(
    classification: DialClassification,
    hasInput: Boolean = false,
    modifier: Modifier = Modifier,
    onDigitPress: (Char) -> Unit,
    onDigitLongPress: (Char) -> Unit,
    onDeletePress: () -> Unit = {},
    onClearAll: () -> Unit = {},
    onCallClick: () -> Unit,
) {
    // The key table is rebuilt on every recomposition. Each entry pairs the digit string, whose
    // first character is what gets sent, with the caption shown under it. The 0 key's caption is
    // "+" rather than letters.
    val keyRows = listOf(
        listOf(
            DialPadKeyData("1", ""),
            DialPadKeyData("2", "ABC"),
            DialPadKeyData("3", "DEF"),
        ),
        listOf(
            DialPadKeyData("4", "GHI"),
            DialPadKeyData("5", "JKL"),
            DialPadKeyData("6", "MNO"),
        ),
        listOf(
            DialPadKeyData("7", "PQRS"),
            DialPadKeyData("8", "TUV"),
            DialPadKeyData("9", "WXYZ"),
        ),
        listOf(
            DialPadKeyData("*", ""),
            DialPadKeyData("0", "+"),
            DialPadKeyData("#", ""),
        ),
    )
    // The host view is captured here so that both press handlers below can pass it to
    // `Haptics.keyPress`.
    val view = LocalView.current

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ── Number pad rows ──────────────────────────────────────────
        keyRows.forEachIndexed { index, row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each key takes `weight(1f)`, so the three keys share the row width equally after
                // the two 16dp gaps. `digit.first()` works because every label in the table is one
                // character, so the "#" key, for example, sends '#'.
                row.forEach { data ->
                    DialPadKey(
                        digit = data.digit,
                        letters = data.letters,
                        modifier = Modifier.weight(1f),
                        onPress = { onDigitPress(data.digit.first()) },
                        // Only the "0" key has a long-press action
                        onLongPress = if (data.digit == "0") ({ onDigitLongPress('0') }) else null
                    )
                }
            }
            // Spacing between rows
            if (index < keyRows.size - 1) Spacer(modifier = Modifier.height(12.dp))
        }

        // ── Call + Delete row ────────────────────────────────────────
        Spacer(modifier = Modifier.height(20.dp))
        // The two side boxes both take `weight(1f)` around the fixed-size action button, so they
        // get equal halves of the leftover width. That keeps the action button exactly centred.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left spacer — keeps call button centred
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(FunkyTokens.callButtonSize),
                contentAlignment = Alignment.Center,
            ) {}

            // Call / Run button — centred
            val isNotRegularCall = classification.category != DialCategory.REGULAR_CALL
            // Clipping comes before the background so the colour fills only the circle. A tap
            // first triggers the key-press haptic, and a click then calls `onCallClick` whatever
            // the category. The category only changes the look.
            Box(
                modifier = Modifier
                    .size(FunkyTokens.callButtonSize)
                    .clip(CircleShape)
                    .background(
                        if (isNotRegularCall) FunkyColors.indigoAccent else FunkyColors.callGreen,
                    )
                    .kineticPress(0.92f, onTap = { Haptics.keyPress(view) }, onClick = onCallClick),
                contentAlignment = Alignment.Center,
            ) {
                // The icon and its accessibility label follow the same flag as the background. For
                // `REGULAR_CALL` the button is green with a Call icon labelled "Call". Any other
                // category gets indigo with a PlayArrow icon labelled "Run Code".
                Icon(
                    imageVector = if (isNotRegularCall) Icons.Default.PlayArrow else Icons.Default.Call,
                    contentDescription = if (isNotRegularCall) "Run Code" else "Call",
                    modifier = Modifier.size(30.dp),
                    tint = Color.White,
                )
            }

            // Delete button — only visible when there is input; long-press
            // triggers onClearAll.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(FunkyTokens.callButtonSize),
                contentAlignment = Alignment.Center,
            ) {
                // When `hasInput` is false the enclosing box still keeps its weight and height, so
                // hiding the delete button never shifts the action button off centre.
                if (hasInput) {
                    Box(
                        modifier = Modifier
                            .size(52.dp)
                            .clip(CircleShape)
                            .background(FunkyColors.surfaceElevated)
                            .kineticPress(
                                0.9f,
                                onTap = { Haptics.keyPress(view) },
                                onClick = onDeletePress,
                                onLongPress = onClearAll,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The auto-mirrored backspace icon flips its direction in right-to-left
                        // layouts.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.Backspace,
                            contentDescription = "Delete",
                            modifier = Modifier.size(22.dp),
                            tint = FunkyColors.textSecondary,
                        )
                    }
                }
            }
        }
    }
}
