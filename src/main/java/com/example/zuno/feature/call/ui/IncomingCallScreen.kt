/*
 * Shows a full-screen prompt for one incoming call described by ActiveCallInfo. The caller's
 * number goes through PhoneNumberAnalyzer, and IntelligencePill shows the result under the number.
 * An infinite transition drives a pulsing halo behind the call icon. Two round buttons at the
 * bottom pass the user's choice to ZunoInCallService through rejectCall and answerCall. This
 * composable holds no call state of its own.
 */
package com.example.zuno.feature.call.ui

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.intelligence.PhoneNumberAnalyzer
import com.example.zuno.feature.call.service.ActiveCallInfo
import com.example.zuno.feature.call.service.ZunoInCallService
import com.example.zuno.feature.dialer.components.IntelligencePill

@Composable
fun IncomingCallScreen(incomingCall: ActiveCallInfo, modifier: Modifier = Modifier) {
    // The analyzer is built and run in the composition body without remember, so the number is
    // analyzed again on every recomposition of this screen.
    val analyzer = PhoneNumberAnalyzer()
    val intelligence = analyzer.analyze(incomingCall.number)

    val infiniteTransition = rememberInfiniteTransition(label = "IncomingPulse")
    // The scale runs from 1 to 1.15 over 1000 ms and then back again, so one full out-and-in pulse
    // takes 2 seconds.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1f, targetValue = 1.15f,
        animationSpec = infiniteRepeatable(tween(1000), RepeatMode.Reverse), label = "PulseScale"
    )

    // SpaceBetween pins the header group to the top and the button row to the bottom, and leaves
    // the free height between them.
    Column(
        modifier = modifier.fillMaxSize().background(FunkyColors.canvas).padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.padding(top = 48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("INCOMING CALL", color = FunkyColors.cyanAccent, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            Spacer(Modifier.height(16.dp))
            
            Box(contentAlignment = Alignment.Center) {
                // The halo keeps its 100dp layout size but draws at up to 115dp. With the 80dp
                // disc drawn on top, the visible green ring is 10dp wide at rest and 17.5dp wide
                // at the peak.
                Box(Modifier.size(100.dp).scale(pulseScale).clip(CircleShape).background(FunkyColors.callGreen.copy(alpha = 0.15f)))
                Box(Modifier.size(80.dp).clip(CircleShape).background(FunkyColors.surfaceElevated).border(2.dp, FunkyColors.callGreen, CircleShape), contentAlignment = Alignment.Center) {
                    // A null content description marks this icon as decorative, so accessibility
                    // services skip it. The header text already announces the call.
                    Icon(Icons.Default.Call, null, modifier = Modifier.size(36.dp), tint = FunkyColors.callGreen)
                }
            }
            
            Spacer(Modifier.height(20.dp))
            // The number is shown exactly as it arrives, with no formatting or contact lookup
            // here.
            Text(incomingCall.number, color = FunkyColors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            
            Spacer(Modifier.height(8.dp))
            IntelligencePill(intelligence)
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 32.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // The tap only forwards a decline to the service. Any change of screen after
                // declining must come from state outside this composable.
                Box(Modifier.size(68.dp).clip(CircleShape).background(FunkyColors.coralRed).kineticPress(0.88f, onTap = { ZunoInCallService.rejectCall() }), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.CallEnd, "Decline", modifier = Modifier.size(32.dp), tint = Color.White)
                }
                Spacer(Modifier.height(8.dp))
                Text("Decline", color = FunkyColors.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }

            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // This button mirrors Decline, except that it calls answerCall and draws a black
                // icon on the green fill.
                Box(Modifier.size(68.dp).clip(CircleShape).background(FunkyColors.callGreen).kineticPress(0.88f, onTap = { ZunoInCallService.answerCall() }), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Call, "Answer", modifier = Modifier.size(32.dp), tint = Color.Black)
                }
                Spacer(Modifier.height(8.dp))
                Text("Answer", color = FunkyColors.callGreen, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
