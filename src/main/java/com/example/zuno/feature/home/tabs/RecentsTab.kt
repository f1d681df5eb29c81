/*
 * Lists recent calls with a type icon and colour, a repeat count, a country tag and the time, plus
 * a call button per row. Rows come from the already filtered recents in DialerState, and a row's
 * call button passes its number to the view model's call action.
 */
package com.example.zuno.feature.home.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.data.model.CallLogItem
import com.example.zuno.data.model.CallType
import com.example.zuno.feature.dialer.DialerState
import com.example.zuno.feature.dialer.DialerViewModel
import com.example.zuno.feature.permissions.PermissionRationaleCard

/**
 * Call history as CallLogRepository groups it, or the permission card while READ_CALL_LOG is
 * missing.
 */
@Composable
fun RecentsTab(
    state: DialerState,
    viewModel: DialerViewModel,
    onRequestPermission: () -> Unit,
) {
    // The early return means the list composes nothing until permission is granted;
    // onRequestPermission is only forwarded, not handled here.
    if (!state.hasCallLogPermission) {
        PermissionRationaleCard(
            title = "Call History Access",
            description = "Grant Call Log permission to see your recent calls.",
            buttonText = "Grant Permission",
            onRequestPermission = onRequestPermission,
        )
        return
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = FunkyTokens.spaceStandard),
    ) {
        // Items are keyed by id, so ids in filteredRecents must be unique or LazyColumn throws;
        // keys also keep row state attached to the same call when the list changes.
        items(state.filteredRecents, key = { it.id }) { item ->
            RecentCallRow(item = item, onCall = { viewModel.onCallAction(item.number) })
        }
        // A single footer item follows the last call, even when the list is empty.
        item(content = ComposableSingletonsRecentsTabKt.listFooter)
    }
}

@Composable
private fun RecentCallRow(item: CallLogItem, onCall: () -> Unit) {
    // Missed, rejected and blocked calls share the red missed icon; any other type falls back to a
    // neutral colour and a plain call icon.
    val (typeColor, typeIcon) = when (item.type) {
        CallType.INCOMING -> FunkyColors.callGreen to Icons.AutoMirrored.Filled.CallReceived
        CallType.OUTGOING -> FunkyColors.cyanAccent to Icons.AutoMirrored.Filled.CallMade
        CallType.MISSED, CallType.REJECTED, CallType.BLOCKED -> FunkyColors.coralRed to Icons.AutoMirrored.Filled.CallMissed
        else -> FunkyColors.textSecondary to Icons.Filled.Call
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The icon's description is the enum name as it stands, e.g. INCOMING.
        Icon(typeIcon, contentDescription = item.type.name, modifier = Modifier.size(20.dp), tint = typeColor)
        Spacer(Modifier.width(14.dp))
        // Weight 1 lets the text column take the space between icon and button, so long titles
        // ellipsize instead of pushing the button out.
        Column(modifier = Modifier.weight(1f)) {
            // Without a saved name the number is the title; a count above one is appended, so
            // three grouped calls show the title followed by (3).
            val title = item.name ?: item.number
            // Only MISSED turns the title red; rejected and blocked titles stay in the primary
            // colour despite their red icon.
            Text(
                text = if (item.count > 1) "$title (${item.count})" else title,
                color = if (item.type == CallType.MISSED) FunkyColors.coralRed else FunkyColors.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank country code hides the tag and its spacer together, so the time then
                // starts at the column's left edge.
                if (item.countryIso.isNotBlank()) {
                    Text(
                        text = item.countryIso.uppercase(),
                        color = FunkyColors.textSecondary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(3.dp))
                            .background(FunkyColors.surfaceHighlight)
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                    )
                    Spacer(Modifier.width(5.dp))
                }
                // The time text is shown exactly as the item formatted it.
                Text(text = item.formattedTime, color = FunkyColors.textMuted, fontSize = 12.sp)
            }
        }
        // The row itself has no click handler; only this button starts a call, through onCall.
        IconButton(
            onClick = onCall,
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(FunkyColors.surfaceElevated),
        ) {
            ComposableSingletonsRecentsTabKt.callIcon()
        }
    }
}
