/*
 * Gives any element a press-and-spring scaling effect tied to tap and long-press callbacks. Press
 * state drives an animated scale that is applied through a graphics layer, so the element's layout
 * size never changes; gesture detection sets that state and dispatches the callbacks.
 */
package com.example.zuno.core.designsystem.motion

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import com.example.zuno.data.customization.CustomizationPreferences

/**
 * Shrinks to [scale] while pressed and springs back on release. A tap runs [onTap] (where given)
 * and then [onClick]; a long press runs [onLongPress]. The spring takes the damping ratio and
 * stiffness of the saved motion preset, read again at each press.
 */
fun Modifier.kineticPress(
    scale: Float,
    onTap: (() -> Unit)? = null,
    onClick: () -> Unit = {},
    onLongPress: (() -> Unit)? = null,
): Modifier = composed {
    val context = LocalContext.current
    var pressed by remember { mutableStateOf(false) }
    // Keyed on pressed, so the preset is read anew whenever a press starts or ends.
    val preset = remember(pressed) { CustomizationPreferences(context).settings.value.motionPreset }
    val animatedScale by animateFloatAsState(
        targetValue = if (pressed) scale else 1f,
        animationSpec = spring(dampingRatio = preset.dampingRatio, stiffness = preset.stiffness),
        label = "KineticPress"
    )
    // The latest callbacks are kept in state because the gesture coroutine is not restarted when
    // they change, yet it must still call the current ones.
    val currentOnTap by rememberUpdatedState(onTap)
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongPress by rememberUpdatedState(onLongPress)

    graphicsLayer {
        scaleX = animatedScale
        scaleY = animatedScale
    }.pointerInput(onLongPress != null) {
        // The pointer block restarts only when a long-press handler appears or disappears; passing
        // null to detectTapGestures installs no long-press handling at all.
        detectTapGestures(
            onPress = {
                pressed = true
                tryAwaitRelease()
                pressed = false
            },
            onTap = {
                currentOnTap?.invoke()
                currentOnClick()
            },
            onLongPress = if (onLongPress != null) ({ currentOnLongPress?.invoke() }) else null
        )
    }
}
