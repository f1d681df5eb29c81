package com.example.zuno.data.repository

import android.Manifest
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager

import androidx.core.content.ContextCompat

import com.example.zuno.core.ussd.UssdExecutor

class TelecomRepository(private val context: Context) {
    private val telecomManager: TelecomManager? by lazy {
        context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
    }

    private val roleManager: RoleManager? by lazy {
        // RoleManager exists only from Android Q (API 29); older devices get null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getSystemService(RoleManager::class.java)
        } else {
            null
        }
    }

    val ussdExecutor = UssdExecutor(context)

    fun isDefaultDialer(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A missing RoleManager reads as not being the default dialer.
            roleManager?.isRoleHeld(RoleManager.ROLE_DIALER) ?: false
        } else {
            telecomManager?.defaultDialerPackage == context.packageName
        }
    }

    /**
     * Can return null on Q and later when RoleManager is unavailable, so callers must handle null.
     */
    fun createRequestDefaultDialerIntent(): Intent? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            roleManager?.createRequestRoleIntent(RoleManager.ROLE_DIALER)
        } else {
            Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER).apply {
                putExtra(
                    TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    context.packageName
                )
            }
        }
    }

    fun placeCall(phoneNumber: String, phoneAccount: PhoneAccountHandle? = null) {
        val cleanNumber = phoneNumber.trim()
        if (cleanNumber.isBlank()) return

        // Service codes that SpecialSequenceManager knows run there, whatever they end with, and
        // never become a tel: intent.
        if (ussdExecutor.runSpecialSequence(cleanNumber)) return

        // Check if it's a USSD code
        if ((cleanNumber.startsWith("*") || cleanNumber.startsWith("#")) && cleanNumber.endsWith("#")) {
            // Other codes starting with * or # and ending in # go to the USSD executor and never
            // become a tel: intent.
            ussdExecutor.executeCode(cleanNumber)
            return
        }

        // fromParts encodes the number, so characters like # are escaped rather than read as a URI
        // fragment.
        val intentData = Uri.fromParts("tel", cleanNumber, null)
        
        // Use ACTION_CALL if permission is granted, otherwise ACTION_DIAL
        val hasCallPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
        val callIntent = if (hasCallPermission) {
            Intent(Intent.ACTION_CALL, intentData).apply {
                // Required because the context may not be an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // A picked SIM's account places the call on that SIM.
                phoneAccount?.let { putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, it) }
            }
        } else {
            Intent(Intent.ACTION_DIAL, intentData).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        // Failures are only logged, and the caller gets no result either way.
        try {
            context.startActivity(callIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Dial via implicit ACTION_DIAL if placing call failed
            try {
                // ACTION_DIAL needs no permission. If the first intent was already a dial, this
                // retries the same intent.
                val dialIntent = Intent(Intent.ACTION_DIAL, intentData).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(dialIntent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
