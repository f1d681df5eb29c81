/*
 * Shows a modal dialog that lists the device's IMEI and MEID for SIM slots 1 and 2. Each entry has
 * a label and a value, and a barcode when a value exists. DeviceInformationDialog reads the IDs
 * once through extractDeviceSlotInfo, which turns the TelephonyManager results into ImeiSlotInfo
 * rows, and ImeiSlotItem draws each row. Values that could not be read become "Unavailable" with
 * showBarcode set to false, so those rows show text only. Tapping OK and dismissing the dialog
 * both call the same onDismiss callback.
 */
package com.example.zuno.feature.ussd

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.example.zuno.core.designsystem.components.BarcodeView
import com.example.zuno.core.designsystem.theme.FunkyColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeviceInformationDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // remember keeps the slot list across recompositions, so the telephony reads run once while
    // the dialog stays in the composition, not on every redraw.
    val slots = remember { extractDeviceSlotInfo(context) }
    val scrollState = rememberScrollState()

    BasicAlertDialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(28.dp)),
            shape = RoundedCornerShape(28.dp),
            color = FunkyColors.surfaceElevated,
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
                Text(
                    text = "Device information",
                    color = FunkyColors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Normal,
                )
                Spacer(modifier = Modifier.height(20.dp))
                // The weight with fill = false lets this list take only the height it needs but
                // shrink and scroll when the dialog is short, which keeps the OK row below it on
                // screen.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = false)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    // Rows appear in list order: IMEI slot 1, MEID slot 1, IMEI slot 2, MEID slot
                    // 2.
                    slots.forEach { slot ->
                        ImeiSlotItem(slot)
                    }
                }
                Spacer(modifier = Modifier.height(18.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(onClick = onDismiss) { Text("OK") }
                }
            }
        }
    }
}

/**
 * One row of the dialog; a barcode is drawn under the value unless showBarcode is false.
 */
private data class ImeiSlotInfo(val label: String, val value: String, val showBarcode: Boolean = true)

@Composable
private fun ImeiSlotItem(slot: ImeiSlotInfo) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = slot.label,
            color = FunkyColors.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = slot.value,
            color = FunkyColors.textSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        )
        // No barcode for blank values or for "0".
        if (slot.showBarcode && slot.value.isNotBlank() && slot.value != "0") {
            Spacer(modifier = Modifier.height(8.dp))
            // Only the text before the first "/" is encoded, trimmed, so an IMEI value such as
            // "123 / 18" gives the barcode "123"; a value with no "/" is encoded whole.
            val barcodeData = slot.value.split("/").first().trim()
            BarcodeView(data = barcodeData, height = 46.dp)
        }
    }
}

/**
 * Always returns exactly four rows, whatever the permission, API level or exceptions; a missing ID
 * changes only that row's text and barcode flag.
 */
private fun extractDeviceSlotInfo(context: Context): List<ImeiSlotInfo> {
    val result = mutableListOf<ImeiSlotInfo>()
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    var imei1: String? = null
    var imei2: String? = null
    var meid1: String? = null
    var meid2: String? = null

    // IDs are read only when the service exists and READ_PHONE_STATE is granted; otherwise all
    // four stay null and their rows say they are unavailable.
    if (tm != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        try {
            // getImei and getMeid need API 26, so on older releases every row reads unavailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This read has no try of its own, so if it throws, the outer catch skips the
                // three reads below and all four IDs stay null; a failure in slot 1 or in either
                // MEID leaves the other values as read.
                imei1 = tm.getImei(0)
                try { imei2 = tm.getImei(1) } catch (_: Exception) { }
                try { meid1 = tm.getMeid(0) } catch (_: Exception) { }
                try { meid2 = tm.getMeid(1) } catch (_: Exception) { }
            }
        } catch (_: Exception) { }
    }

    // An ID the system does not expose reads "Unavailable", with no barcode.
    val resolvedImei1 = imei1?.let { "$it / 18" } ?: "Unavailable"
    val resolvedImei2 = imei2?.let { "$it / 18" } ?: "Unavailable"
    // MEID values get no suffix, so their barcode encodes the whole string.
    val resolvedMeid1 = meid1 ?: "Unavailable"
    val resolvedMeid2 = meid2 ?: "Unavailable"

    // showBarcode comes from the raw ID rather than the resolved text, so the "Unavailable"
    // placeholder is never drawn as a barcode.
    result.add(ImeiSlotInfo("IMEI (SIM slot 1)", resolvedImei1, showBarcode = imei1 != null))
    result.add(ImeiSlotInfo("MEID (SIM slot 1) HEX:", resolvedMeid1, showBarcode = meid1 != null))
    result.add(ImeiSlotInfo("IMEI (SIM slot 2)", resolvedImei2, showBarcode = imei2 != null))
    result.add(ImeiSlotInfo("MEID (SIM slot 2) HEX:", resolvedMeid2, showBarcode = meid2 != null))
    return result
}
