/*
 * Draws the dialer's full-width call button and styles it from a DialClassification. Every
 * category other than REGULAR_CALL gets a fixed two-color horizontal gradient, a play icon and an
 * indigo shadow tint. A regular call gets the theme's call gradient, a phone icon and a green
 * tint. Presses go through kineticPress, which receives both a haptic callback and the caller's
 * onCallClick. The label is shown in upper case, and a pill badge follows it only when the
 * classification has a badge label.
 */
package com.example.zuno.feature.dialer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.motion.Haptics
import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.core.ussd.DialCategory
import com.example.zuno.core.ussd.DialClassification

/**
 * Large call action button that changes appearance based on [DialClassification].
 *
 * Regular call → call button gradient, phone icon
 * USSD / MMI   → indigo gradient, play icon
 *
 * The label is [DialClassification.actionLabel]; a badge is shown when
 * [DialClassification.badgeLabel] is set.
 */
@Composable
fun CallActionButton(
    classification: DialClassification,
    modifier: Modifier = Modifier,
    onCallClick: () -> Unit,
) {
    // The context is read here, during composition, because the haptic lambda runs later from a
    // press, and composition locals can only be read inside composable scope.
    val context = LocalContext.current
    // This checks by exclusion, so any category that is not REGULAR_CALL takes the USSD/MMI
    // styling, not only USSD and MMI.
    val isUssdOrMmi = classification.category != DialCategory.REGULAR_CALL

    // The brush is chosen again on each recomposition, so a change in classification switches the
    // gradient with no other state.
    val gradient = if (isUssdOrMmi) {
        Brush.horizontalGradient(
            colors = listOf(Color(0xFF6366F1), Color(0xFF4F46E5)), // Indigo accent for USSD
        )
    } else {
        FunkyColors.callButtonGradient // Gradient for regular call
    }

    // Modifier order matters here. The shadow comes before clip so the clip does not cut it off.
    // Clip comes before background so the gradient fills only the 20dp rounded shape. The border
    // is drawn over the gradient, and kineticPress comes last so the whole box responds to touch.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(FunkyTokens.callButtonSize)
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(20.dp),
                ambientColor = Color.Black,
                spotColor = if (isUssdOrMmi) FunkyColors.indigoAccent else FunkyColors.callGreen
            )
            .clip(RoundedCornerShape(20.dp))
            .background(gradient)
            // Polished subtle glass border
            .border(1.dp, Color.White.copy(alpha = 0.25f), RoundedCornerShape(20.dp))
            .kineticPress(0.94f, { Haptics.callAction(context) }, onCallClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The icon's contentDescription uses the label as written, so screen readers are not
            // given the uppercased text that appears beside it.
            Icon(
                imageVector = if (isUssdOrMmi) Icons.Default.PlayArrow else Icons.Default.Call,
                contentDescription = classification.actionLabel,
                modifier = Modifier.size(24.dp),
                tint = Color.Black,
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = classification.actionLabel.uppercase(),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.2.sp,
            )

            // The spacer and the badge are added together, so a classification without a badge
            // leaves no extra gap after the label.
            if (classification.badgeLabel != null) {
                Spacer(modifier = Modifier.width(8.dp))
                // This Box wraps its text, so its size is the text plus the 8dp by 3dp padding.
                Box(
                    modifier = Modifier
                        .clip(FunkyTokens.shapePill)
                        .background(Color.Black.copy(alpha = 0.2f))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = classification.badgeLabel,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
