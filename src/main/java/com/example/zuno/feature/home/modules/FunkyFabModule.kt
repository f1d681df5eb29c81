/*
 * Draws the circular floating button that toggles the keypad: a shadowed, gradient-filled,
 * bordered circle whose icon cross-fades between two states. The caller owns the visibility flag.
 * The button only reports taps through onClick and never changes isKeypadVisible itself, so the
 * icon switches only after the caller updates the flag and this recomposes.
 */
package com.example.zuno.feature.home.modules

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens

/**
 * Stateless: isKeypadVisible only picks the icon, and onClick goes straight to kineticPress along
 * with a 0.85f scale.
 */
@Composable
fun FunkyFab(
        isKeypadVisible: Boolean,
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
) {
    // Modifier order matters. The caller's modifier applies first. The shadow comes before clip so
    // it is not clipped away. Clip comes before background so the gradient fills only the circle.
    // The border is drawn on top at half-opaque white.
    Box(
            modifier =
                    modifier
                            .size(FunkyTokens.fabSize)
                            .shadow(
                                    elevation = 16.dp,
                                    shape = CircleShape,
                                    spotColor = FunkyColors.indigoAccent
                            )
                            .clip(CircleShape)
                            .background(FunkyColors.fabGradient)
                            .border(2.dp, Color.White.copy(alpha = 0.5f), CircleShape)
                            .kineticPress(
                                    scale = 0.85f,
                                    onClick = onClick
                            ),
            contentAlignment = Alignment.Center
    ) {
        // Cross-fade between the two icons
        val transitionSpec:
                AnimatedContentTransitionScope<Boolean>.() -> ContentTransform =
                remember {
                    { fadeIn(tween(200)) togetherWith fadeOut(tween(200)) }
                }

        // When isKeypadVisible flips from true to false, the down arrow fades out over 200 ms
        // while the dialpad fades in over the same 200 ms. The remembered transitionSpec keeps
        // that spec stable across recompositions, and the label names this animation for tooling.
        AnimatedContent(
                targetState = isKeypadVisible,
                transitionSpec = transitionSpec,
                label = "FabIconTransition",
                content = ComposableSingletonsFunkyFabModuleKt.keypadToggleIcon
        )
    }
}
