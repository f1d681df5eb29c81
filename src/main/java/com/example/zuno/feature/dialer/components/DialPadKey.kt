/*
 * Renders one dial-pad button: a full-width box of fixed key height, clipped to the key shape,
 * holding a centered digit and, when given, a smaller line of letters. Touch handling goes through
 * kineticPress, which gets the caller's click and long-press callbacks plus haptic callbacks built
 * here from the current view.
 */
package com.example.zuno.feature.dialer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.motion.Haptics
import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens

/**
 * Single keypad button showing a digit and optional letters. Presses use
 * [kineticPress] with haptic feedback on tap and on the optional long press.
 */
@Composable
fun DialPadKey(
    digit: String,
    letters: String = "",
    modifier: Modifier = Modifier,
    backgroundColor: Color = FunkyColors.keyBackground,
    textColor: Color = FunkyColors.keyTextPrimary,
    onPress: () -> Unit,
    onLongPress: (() -> Unit)? = null,
) {
    val view = LocalView.current
    // Remembered per view so the tap-haptic lambda keeps the same identity across recompositions
    // instead of being recreated each time.
    val onTapHaptic = remember(view) { { Haptics.keyPress(view) } }
    // Stays null when no onLongPress is given, so kineticPress gets no long-press handler;
    // otherwise the wrapper plays the long-press haptic first, then calls the caller's handler.
    // Keyed on onLongPress so a new handler rebuilds the wrapper.
    val onHoldHaptic = remember(view, onLongPress) {
        onLongPress?.let { base ->
            {
                Haptics.longPress(view)
                base()
            }
        }
    }
    // Clip comes before background in the modifier chain, so the fill takes the key shape rather
    // than a plain rectangle.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(FunkyTokens.keyHeight)
            .clip(FunkyTokens.shapeKey)
            .background(backgroundColor)
            .kineticPress(
                0.92f,
                onTap = onTapHaptic,
                onClick = onPress,
                onLongPress = onHoldHaptic
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = digit,
                color = textColor,
                fontSize = FunkyTokens.digitFontSize,
                fontWeight = FontWeight.Medium,
                letterSpacing = (-0.5).sp
            )
            // Blank or default empty letters skip the second Text, leaving only the digit centered
            // in the column.
            if (letters.isNotBlank()) {
                Text(
                    text = letters,
                    color = FunkyColors.keyTextSecondary,
                    fontSize = FunkyTokens.lettersFontSize,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 1.5.sp
                )
            }
        }
    }
}
