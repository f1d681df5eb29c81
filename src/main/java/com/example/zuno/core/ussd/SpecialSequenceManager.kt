/*
 * Recognizes a fixed set of dial sequences after trimming. Each one either reports build details
 * through onShowResult or tries to open a system activity by explicit component. It returns true
 * whenever the input matches a known sequence, even when no launch succeeded and only a fallback
 * message was shown, and false otherwise. Launches go through launchComponent, and the candidates
 * are tried in order until one starts.
 */
package com.example.zuno.core.ussd

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.Locale

object SpecialSequenceManager {
    fun handleSpecialSequence(
        context: Context,
        input: String,
        onShowResult: (title: String, description: String) -> Unit
    ): Boolean {
        // Matching uses exact string equality after trimming, so " *#06# " matches but any inner
        // spacing does not.
        val trimmed = input.trim()

        // 1. Device details
        if (trimmed == "*#06#" || trimmed == "*#06") {
            // Uppercasing with Locale.ROOT keeps the capitalized manufacturer independent of the
            // device language.
            val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase(Locale.ROOT) }
            val model = "$manufacturer ${Build.MODEL}"
            // getRadioVersion can return null, so a placeholder is shown instead.
            val radioVersion = Build.getRadioVersion() ?: "Unknown Baseband"
            val androidVersion = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
            val info = "Device: $model\nBaseband: $radioVersion\nOS: $androidVersion\nBoard: ${Build.BOARD}\nHardware: ${Build.HARDWARE}"
            onShowResult("*#06#", info)
            return true
        }

        // 2. Display specific device specs
        if (trimmed == "*#1234#") {
            val info = "Model: ${Build.MODEL}\nBuild ID: ${Build.DISPLAY}\nFingerprint: ${Build.FINGERPRINT}"
            onShowResult("*#1234#", info)
            return true
        }

        // 3. Realme / OPPO / ColorOS Engineer Mode codes
        if (trimmed == "*#800#" || trimmed == "*#808#" || trimmed == "*#899#") {
            var launched = false
            // The second component is tried only if starting the first one throws. The message
            // appears only when both fail.
            if (launchComponent(context, "com.oplus.engineermode", "com.oplus.engineermode.EngineerMode")) {
                launched = true
            } else if (launchComponent(context, "com.coloros.engineermode", "com.coloros.engineermode.EngineerMode")) {
                launched = true
            }
            if (!launched) {
                onShowResult("Engineer Mode ($trimmed)", "Realme / OPPO EngineerMode system tool.")
            }
            // It returns true even if nothing launched, so the sequence counts as handled and is
            // not processed further.
            return true
        }

        // 4. Hardware diagnostic info (*#0*#)
        if (trimmed == "*#0*#") {
            val info = "Hardware Diagnostic Menu\nDevice: ${Build.MODEL}\nManufacturer: ${Build.MANUFACTURER}"
            onShowResult("*#0*#", info)
            return true
        }

        // 5. Testing menu (*#*#4636#*#* or *#4636#*)
        if (trimmed == "*#*#4636#*#*" || trimmed == "*#4636#*") {
            var launched = false
            // Both candidates are in the settings package. RadioInfo is tried only when
            // TestingSettings cannot be started.
            if (launchComponent(context, "com.android.settings", "com.android.settings.TestingSettings")) {
                launched = true
            } else if (launchComponent(context, "com.android.settings", "com.android.settings.RadioInfo")) {
                launched = true
            }
            if (!launched) {
                onShowResult(
                    "Android Testing (*#*#4636#*#*)",
                    "Device: ${Build.MODEL}\nAndroid: ${Build.VERSION.RELEASE}\nRadio Info menu is managed by system settings."
                )
            }
            return true
        }

        // No known sequence matched, and onShowResult was not called.
        return false
    }

    /**
     * It starts an ACTION_MAIN intent for an explicit component. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context may not be an Activity. Any exception, such as a missing activity or a
     * denied permission, returns false so the caller can try the next candidate.
     */
    private fun launchComponent(context: Context, packageName: String, className: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                component = ComponentName(packageName, className)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
