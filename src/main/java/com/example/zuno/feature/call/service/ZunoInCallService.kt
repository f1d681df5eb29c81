/*
 * Turns the calls the system hands to this InCallService into one snapshot (active call, held
 * calls, incoming call and audio route) and publishes it through a process-wide StateFlow, and
 * posts a full-screen notification for a call that is ringing when added. A call enters through
 * onCallAdded, gets the shared callback, and from then on every state or details change rebuilds
 * the snapshot from trackedCalls via recalculateCalls. Companion functions act on the Call objects
 * in the latest snapshot, or on the stored service instance for audio, so callers need no service
 * reference. Audio controls do nothing until onCreate has stored that instance.
 */
package com.example.zuno.feature.call.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.InCallService
import android.telecom.VideoProfile
import androidx.core.app.NotificationCompat
import com.example.zuno.MainActivity
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ZunoInCallService : InCallService() {

    /**
     * Keyed by the Call object itself; each value keeps the UUID id set at add time while
     * recalculateCalls rewrites its state fields. Entries leave only in onCallRemoved.
     */
    private val trackedCalls = mutableMapOf<Call, ActiveCallInfo>()

    /**
     * One callback serves every call; both hooks ignore which call changed and rebuild the whole
     * snapshot.
     */
    private val callCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)
            recalculateCalls()
        }

        override fun onDetailsChanged(call: Call, details: Call.Details) {
            super.onDetailsChanged(call, details)
            recalculateCalls()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Companion audio controls reach the service through this reference; onDestroy clears it
        // only if no newer instance replaced it.
        activeServiceInstance = this
        createNotificationChannel()
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        
        // A missing handle or blank number gives "" and then "Unknown"; for example, a null handle
        // yields the displayed number "Unknown".
        val handle = call.details?.handle
        val rawNumber = handle?.schemeSpecificPart ?: ""
        val number = Uri.decode(rawNumber).takeIf { it.isNotBlank() } ?: "Unknown"
        
        val info = ActiveCallInfo(
            id = UUID.randomUUID().toString(),
            call = call,
            number = number,
            state = call.state,
            isOnHold = call.state == Call.STATE_HOLDING
        )
        // The entry must exist before recalculateCalls runs, or the new call would be absent from
        // the published snapshot.
        trackedCalls[call] = info
        call.registerCallback(callCallback)
        recalculateCalls()

        // Only a call already ringing when added gets a notification here; a call that starts
        // ringing later does not.
        if (call.state == Call.STATE_RINGING) {
            showIncomingCallNotification(number)
        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        // Unregistered before removal so no further callback rebuilds for a call no longer in the
        // map. The notification is cancelled on any removal, even if another call is still
        // ringing.
        call.unregisterCallback(callCallback)
        trackedCalls.remove(call)
        recalculateCalls()
        cancelIncomingNotification()
    }

    override fun onCallAudioStateChanged(audioState: CallAudioState?) {
        super.onCallAudioStateChanged(audioState)
        // A null audio state leaves the snapshot unchanged.
        audioState ?: return
        // Merges only the audio fields into the current snapshot, leaving the call fields as they
        // are; Bluetooth support is read from the route mask bit.
        _callSessionState.update { currentSession ->
            currentSession.copy(
                audioRoute = audioState.route,
                supportedRouteMask = audioState.supportedRouteMask,
                isMuted = audioState.isMuted,
                isSpeakerOn = audioState.route == CallAudioState.ROUTE_SPEAKER,
                isBluetoothSupported = (audioState.supportedRouteMask and CallAudioState.ROUTE_BLUETOOTH) != 0
            )
        }
    }

    /**
     * Sorts tracked calls by state: ringing goes to incoming, holding to held, active, dialing or
     * connecting to active. Any other non-disconnected state becomes active only if nothing has
     * claimed it yet. Iteration follows insertion order, so with two ringing or two active calls
     * the later-added one wins.
     */
    private fun recalculateCalls() {
        var active: ActiveCallInfo? = null
        var incoming: ActiveCallInfo? = null
        val held = mutableListOf<ActiveCallInfo>()

        for ((call, oldInfo) in trackedCalls) {
            val state = call.state
            val onHold = state == Call.STATE_HOLDING
            val info = oldInfo.copy(
                state = state,
                isOnHold = onHold,
                isConference = call.details?.hasProperty(Call.Details.PROPERTY_CONFERENCE) == true
            )

            when (state) {
                Call.STATE_RINGING -> {
                    incoming = info
                }
                Call.STATE_HOLDING -> {
                    held.add(info)
                }
                Call.STATE_ACTIVE, Call.STATE_DIALING, Call.STATE_CONNECTING -> {
                    active = info
                }
                else -> {
                    if (active == null && state != Call.STATE_DISCONNECTED) {
                        active = info
                    }
                }
            }
        }

        // Without a live call, show the first held call as the active one
        if (active == null && held.isNotEmpty()) {
            // The promoted held call is filtered out of heldCalls below so it is not listed twice;
            // for held calls A and B with nothing live, active is A and heldCalls is [B].
            active = held.first()
        }

        // With no audio state yet, the snapshot assumes earpiece routing, an earpiece-or-speaker
        // mask and an unmuted microphone.
        val audioState = callAudioState
        _callSessionState.value = CallSessionState(
            activeCall = active,
            heldCalls = if (active != null && held.contains(active)) held.filter { it != active } else held,
            incomingCall = incoming,
            audioRoute = audioState?.route ?: CallAudioState.ROUTE_EARPIECE,
            supportedRouteMask = audioState?.supportedRouteMask ?: (CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER),
            isMuted = audioState?.isMuted ?: false,
            isSpeakerOn = audioState?.route == CallAudioState.ROUTE_SPEAKER,
            isBluetoothSupported = audioState?.let { (it.supportedRouteMask and CallAudioState.ROUTE_BLUETOOTH) != 0 } ?: false
        )
    }

    /**
     * Channels exist only on API 26 and above. The id must match the one passed to the builder in
     * showIncomingCallNotification. Sound is cleared while vibration stays on.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "zuno_incoming_calls",
                "Incoming Calls",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "High priority notifications for incoming calls"
                setSound(null, null)
                enableVibration(true)
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun showIncomingCallNotification(callerNumber: String) {
        val fullScreenIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every incoming notification reuses the
        // same PendingIntent for MainActivity.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            this,
            0,
            fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "zuno_incoming_calls")
            .setSmallIcon(android.R.drawable.stat_sys_phone_call)
            .setContentTitle("Incoming Call")
            .setContentText(callerNumber)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setAutoCancel(true)
            .setOngoing(true)
            .build()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // The fixed id 2001 is shared with cancelIncomingNotification, so a second ringing call
        // replaces the first notification, and one cancel clears it.
        notificationManager?.notify(2001, notification)
    }

    fun cancelIncomingNotification() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(2001)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the notification and then the static reference, so companion audio controls stop
        // reaching a destroyed service.
        cancelIncomingNotification()
        if (activeServiceInstance == this) {
            activeServiceInstance = null
        }
    }

    companion object {
        /**
         * Held in the companion so the snapshot outlives any single service instance and keeps its
         * last value after destruction.
         */
        private val _callSessionState = MutableStateFlow(CallSessionState())
        val callSessionState: StateFlow<CallSessionState> = _callSessionState.asStateFlow()

        var activeServiceInstance: ZunoInCallService? = null
            private set

        /**
         * Answers audio-only. With no incoming call in the snapshot it only cancels the
         * notification.
         */
        fun answerCall() {
            val call = _callSessionState.value.incomingCall?.call
            call?.answer(VideoProfile.STATE_AUDIO_ONLY)
            activeServiceInstance?.cancelIncomingNotification()
        }

        fun rejectCall() {
            val call = _callSessionState.value.incomingCall?.call
            call?.reject(false, null)
            activeServiceInstance?.cancelIncomingNotification()
        }

        /**
         * Falls back to disconnecting the incoming call when no active call exists.
         */
        fun hangUpActiveCall() {
            val call = _callSessionState.value.activeCall?.call
            if (call != null) {
                call.disconnect()
            } else {
                val incoming = _callSessionState.value.incomingCall?.call
                incoming?.disconnect()
            }
            activeServiceInstance?.cancelIncomingNotification()
        }

        /**
         * Combines active call and held call into a conference.
         */
        fun mergeCalls() {
            val session = _callSessionState.value
            // Needs both an active call and at least one held call; only the first held call is
            // merged.
            val active = session.activeCall ?: return
            val held = session.heldCalls.firstOrNull() ?: return

            // In Android, conferencing calls involves passing the other call to conference()
            active.call.conference(held.call)
        }

        /**
         * Ends the tracked call with the given id.
         */
        fun hangUpCall(callId: String) {
            val session = _callSessionState.value
            // Searches active, then held, then incoming; an unknown id does nothing.
            val allCalls = listOfNotNull(session.activeCall) + session.heldCalls + listOfNotNull(session.incomingCall)
            val match = allCalls.find { it.id == callId }
            match?.call?.disconnect()
        }

        /**
         * Holds or resumes the active call.
         */
        fun toggleHold() {
            val active = _callSessionState.value.activeCall ?: return
            // The active call may be a held call promoted by recalculateCalls, so isOnHold can be
            // true here, and unhold resumes it.
            if (active.isOnHold) {
                active.call.unhold()
            } else {
                active.call.hold()
            }
        }

        /**
         * Swaps primary audio/conversation context to the specified held call. Active call goes on hold.
         */
        fun switchCalls(targetCallId: String) {
            val session = _callSessionState.value
            // No-op unless the id belongs to a held call; holding the current call and unholding
            // the target are both only requests to telecom.
            val targetHeld = session.heldCalls.firstOrNull { it.id == targetCallId } ?: return
            
            // Put active call on hold
            session.activeCall?.call?.hold()
            // Unhold target held call to make it active
            targetHeld.call.unhold()
        }

        /**
         * Toggles mute microphone state.
         */
        fun toggleMute() {
            val service = activeServiceInstance ?: return
            // Does nothing until the service has received an audio state.
            val currentMute = service.callAudioState?.isMuted ?: return
            service.setMuted(!currentMute)
        }

        /**
         * Sets audio route manually.
         */
        fun setAudioRoute(route: Int) {
            val service = activeServiceInstance ?: return
            service.setAudioRoute(route)
        }

        /**
         * Toggles speakerphone/earpiece.
         */
        fun toggleSpeaker() {
            val service = activeServiceInstance ?: return
            // A missing audio state counts as earpiece, so the first toggle requests speaker.
            val currentRoute = service.callAudioState?.route ?: CallAudioState.ROUTE_EARPIECE
            if (currentRoute == CallAudioState.ROUTE_SPEAKER) {
                service.setAudioRoute(CallAudioState.ROUTE_EARPIECE)
            } else {
                service.setAudioRoute(CallAudioState.ROUTE_SPEAKER)
            }
        }

        fun playDtmfTone(digit: Char) {
            // Tones go only to the snapshot's active call, which may be a promoted held call; with
            // no active call they are dropped.
            val call = _callSessionState.value.activeCall?.call
            call?.playDtmfTone(digit)
        }

        fun stopDtmfTone() {
            // Stops the tone on whatever call is active now, which may differ from the call that
            // received playDtmfTone.
            val call = _callSessionState.value.activeCall?.call
            call?.stopDtmfTone()
        }
    }
}
