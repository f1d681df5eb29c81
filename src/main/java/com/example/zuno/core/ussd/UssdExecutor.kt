/*
 * Runs a dial code by trying up to three routes in order and publishes text results through a
 * StateFlow. executeCode first offers the code to SpecialSequenceManager. On API 26 and up with
 * CALL_PHONE granted, it then sends codes shaped like *...# as a background USSD request;
 * otherwise it hands the code to the dialer. Responses arrive on the main looper and overwrite
 * latestResult. A failed background request falls back to the dialer instead of publishing a
 * failed result, and clearResult resets the flow to null.
 */
package com.example.zuno.core.ussd

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.Toast

import androidx.core.content.ContextCompat

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UssdExecutor(private val context: Context) {
    /**
     * Resolved on first use; the safe cast leaves it null when the service is missing, which
     * routes every code to the dialer path.
     */
    private val telephonyManager by lazy {
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    /**
     * Holds only the newest result, and each response replaces the previous one. Observers see
     * null until a response arrives or after clearResult.
     */
    private val _latestResult = MutableStateFlow<UssdExecutionResult?>(null)
    val latestResult: StateFlow<UssdExecutionResult?> = _latestResult.asStateFlow()

    fun executeCode(code: String) {
        val cleanCode = code.trim()
        if (cleanCode.isEmpty()) return

        // 1. Check special sequences first
        val isHandled = runSpecialSequence(cleanCode)

        if (isHandled) return

        // Checked here to choose the background path; dialCodeViaModem checks it again to choose
        // between placing the call and only opening the dialer.
        val hasCallPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED

        // 2. Try API 26+ Direct Background Request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasCallPermission && telephonyManager != null && cleanCode.startsWith("*") && cleanCode.endsWith("#")) {
            try {
                telephonyManager?.sendUssdRequest(
                    cleanCode,
                    object : TelephonyManager.UssdResponseCallback() {
                        override fun onReceiveUssdResponse(
                            telephonyManager: TelephonyManager,
                            request: String?,
                            returnMessage: CharSequence?
                        ) {
                            // A null response text still counts as success and is reported with a
                            // fixed message.
                            val resultMessage = returnMessage?.toString() ?: "Request Completed"
                            _latestResult.value = UssdExecutionResult(
                                code = cleanCode,
                                isSuccess = true,
                                message = resultMessage
                            )
                        }

                        override fun onReceiveUssdResponseFailed(
                            telephonyManager: TelephonyManager,
                            request: String?,
                            failureCode: Int
                        ) {
                            // If the direct background request fails, fall back to dialing the code
                            dialCodeViaModem(cleanCode)
                        }
                    },
                    Handler(Looper.getMainLooper())
                )
                // The result arrives later through the callback, so returning here keeps the
                // dialer fallback from also running.
                return
            } catch (e: Exception) {
                // Background sending failed, fall back to dialing the code
                dialCodeViaModem(cleanCode)
            }
        } else {
            // Dialing fallback for older devices or unsupported configurations
            dialCodeViaModem(cleanCode)
        }
    }

    /**
     * Runs the code when SpecialSequenceManager knows it, and returns whether it did.
     */
    fun runSpecialSequence(code: String): Boolean {
        // The lambda's title is stored in the code field, so results from this path carry the
        // title rather than the dialed string.
        return SpecialSequenceManager.handleSpecialSequence(context, code) { title, message ->
            _latestResult.value = UssdExecutionResult(
                code = title,
                isSuccess = true,
                message = message
            )
        }
    }

    fun clearResult() {
        _latestResult.value = null
    }

    /**
     * ACTION_CALL places the call at once and needs CALL_PHONE; ACTION_DIAL only fills in the
     * dialer for the user to confirm.
     */
    private fun dialCodeViaModem(code: String) {
        // fromParts encodes the code as the scheme-specific part, so a "#" is escaped rather than
        // read as a URI fragment.
        val uri = Uri.fromParts("tel", code, null)
        
        val hasCallPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
        
        val intent = if (hasCallPermission) {
            Intent(Intent.ACTION_CALL, uri)
        } else {
            Intent(Intent.ACTION_DIAL, uri)
        }
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                // If the first attempt failed, try ACTION_DIAL
                val fallbackIntent = Intent(Intent.ACTION_DIAL, uri).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(fallbackIntent)
            } catch (ex: Exception) {
                // When neither intent can start, the user only sees this toast, and latestResult
                // is left unchanged.
                Toast.makeText(context, "Unable to run $code on this device", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
