/*
 * Shows the active call's number and status, any held calls with swap and end buttons, an optional
 * DTMF keypad, audio and call controls, and a hang-up button. All call state comes from the given
 * CallSessionState and is only read here; each control calls a static ZunoInCallService action,
 * and the screen changes when new session state arrives. The only local state is a one-second
 * clock for the timer and the keypad toggle.
 */
package com.example.zuno.feature.call.ui

import android.telecom.Call
import android.telecom.CallAudioState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMerge
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.feature.call.service.CallSessionState
import com.example.zuno.feature.call.service.ZunoInCallService
import com.example.zuno.feature.dialer.components.DialPadKey
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Screen of a live call. Every control goes through the ZunoInCallService companion; End hangs up
 * and reports the number and the elapsed seconds to onEndCall.
 */
@Composable
fun InCallScreen(
    sessionState: CallSessionState,
    onEndCall: (String, Long) -> Unit,
) {
    // With no active call nothing is drawn at all.
    val active = sessionState.activeCall ?: return
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on the call id, so the ticker restarts for a new active call and stops when the screen
    // leaves composition; each tick updates now and recomposes the timer.
    LaunchedEffect(active.id) {
        while (true) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }
    // Elapsed time in whole seconds, clamped at zero: now 125,400 ms after connect gives 125,
    // shown as 02:05 below.
    val elapsedSeconds = ((now - active.connectTimeMillis) / 1000).coerceAtLeast(0)
    var showKeypad by remember { mutableStateOf(false) }
    // Hold takes precedence over dialing or connecting, and only other states show the timer; past
    // 99 minutes the minutes field just grows wider, e.g. 6000 s gives 100:00.
    val stateLabel = when {
        active.isOnHold -> "On Hold"
        active.state == Call.STATE_DIALING || active.state == Call.STATE_CONNECTING -> "Calling…"
        else -> String.format(Locale.US, "%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(FunkyColors.canvas).padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(top = 32.dp)) {
            Text(active.number, color = FunkyColors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(stateLabel, color = FunkyColors.cyanAccent, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // One row per held call, each button acting on that call's id instead of the active
            // call.
            sessionState.heldCalls.forEach { held ->
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 12.dp)) {
                    Text("${held.number} • On Hold", color = FunkyColors.textSecondary, fontSize = 13.sp)
                    TextButton(onClick = { ZunoInCallService.switchCalls(held.id) }) { Text("Swap") }
                    TextButton(onClick = { ZunoInCallService.hangUpCall(held.id) }) { Text("End", color = FunkyColors.coralRed) }
                }
            }
        }

        // The keypad flag lives only in this composition, so it resets when the screen, or the
        // active call, goes away.
        if (showKeypad) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("123", "456", "789", "*0#").forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each character of the row strings is one key; a press starts the tone
                        // for that digit and stops it at once.
                        row.forEach { digit ->
                            DialPadKey(
                                digit = digit.toString(),
                                modifier = Modifier.weight(1f),
                                onPress = {
                                    ZunoInCallService.playDtmfTone(digit)
                                    ZunoInCallService.stopDtmfTone()
                                }
                            )
                        }
                    }
                }
            }
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
                // The Mute and Speaker fills follow the session flags, not the taps, so a toggle
                // shows as on only once the service reports it.
                CallControl(Icons.Filled.MicOff, "Mute", sessionState.isMuted) { ZunoInCallService.toggleMute() }
                CallControl(Icons.AutoMirrored.Filled.VolumeUp, "Speaker", sessionState.isSpeakerOn) { ZunoInCallService.toggleSpeaker() }
                // Bluetooth appears only when supported and is on only while audio routes there;
                // tapping it always selects Bluetooth and never switches away.
                if (sessionState.isBluetoothSupported) {
                    CallControl(Icons.Filled.Bluetooth, "Bluetooth", sessionState.audioRoute == CallAudioState.ROUTE_BLUETOOTH) {
                        ZunoInCallService.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
                CallControl(Icons.Filled.Pause, "Hold", active.isOnHold) { ZunoInCallService.toggleHold() }
                // Unlike the other controls, Keypad changes local state only and calls no service.
                CallControl(Icons.Filled.Dialpad, "Keypad", showKeypad) { showKeypad = !showKeypad }
                // Merge is offered only while at least one call is held and never shows as on.
                if (sessionState.heldCalls.isNotEmpty()) {
                    CallControl(Icons.AutoMirrored.Filled.CallMerge, "Merge", false) { ZunoInCallService.mergeCalls() }
                }
            }
            Spacer(Modifier.height(32.dp))
            // The hang-up request is issued before onEndCall, and elapsedSeconds is the value from
            // the last recomposition, so it may trail the real duration by up to a second.
            Box(
                modifier = Modifier
                    .size(68.dp)
                    .clip(CircleShape)
                    .background(FunkyColors.coralRed)
                    .kineticPress(0.88f, onClick = {
                        ZunoInCallService.hangUpActiveCall()
                        onEndCall(active.number, elapsedSeconds)
                    }),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.CallEnd, "End Call", modifier = Modifier.size(32.dp), tint = Color.White)
            }
        }
    }
}

/**
 * Round toggle with a label; the fill turns to the accent while [isOn].
 */
@Composable
private fun CallControl(icon: ImageVector, label: String, isOn: Boolean, onClick: () -> Unit) {
    // The button holds no state of its own; isOn is whatever the caller passes.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(60.dp)
                .clip(CircleShape)
                .background(if (isOn) FunkyColors.indigoAccent else FunkyColors.surfaceHighlight)
                .kineticPress(0.9f, onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The icon turns white on the accent fill and uses the primary text colour otherwise;
            // the label below never changes colour.
            Icon(icon, contentDescription = label, tint = if (isOn) Color.White else FunkyColors.textPrimary)
        }
        Spacer(Modifier.height(6.dp))
        Text(label, color = FunkyColors.textSecondary, fontSize = 12.sp)
    }
}
