/*
 * Gates every haptic cue on the saved setting: key presses and long presses use the view's
 * built-in feedback constants, while the call action drives the system vibrator directly.
 */
package com.example.zuno.core.designsystem.motion

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.View
import com.example.zuno.data.customization.CustomizationPreferences

/**
 * Haptic feedback for keys and the call button, given only while the saved "Dialpad Tactile
 * Haptics" setting is on. The setting is read at each press, so a change applies at once.
 */
object Haptics {
    fun keyPress(view: View) {
        if (isEnabled(view.context)) view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }

    fun longPress(view: View) {
        if (isEnabled(view.context)) view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    fun callAction(context: Context) {
        if (!isEnabled(context)) return
        // A null vibrator service means nothing happens; otherwise a single 30 ms pulse at the
        // device's default strength plays.
        context.getSystemService(Vibrator::class.java)
            ?.vibrate(VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    private fun isEnabled(context: Context): Boolean =
        CustomizationPreferences(context).settings.value.hapticsEnabled
}
