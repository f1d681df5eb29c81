package com.example.zuno.feature.call.service

/**
 * CallSessionState — Top level state representing the entire
 * multi-call session including active, held, and incoming calls + audio routing.
 */
data class CallSessionState(
    val activeCall: ActiveCallInfo? = null,
    val heldCalls: List<ActiveCallInfo> = emptyList(),
    val incomingCall: ActiveCallInfo? = null,
    val audioRoute: Int = android.telecom.CallAudioState.ROUTE_EARPIECE,
    val supportedRouteMask: Int = android.telecom.CallAudioState.ROUTE_EARPIECE or
            android.telecom.CallAudioState.ROUTE_SPEAKER,
    val isMuted: Boolean = false,
    val isSpeakerOn: Boolean = false,
    val isBluetoothSupported: Boolean = false
)
