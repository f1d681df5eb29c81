/*
 * Shows a modal bottom sheet where the user picks which SIM to use for calling a given number.
 * SimSelectionDialog draws a title, the number being dialed and one tappable row per entry in
 * availableSims. SimOptionRow draws each of those rows. Tapping a row reports the chosen
 * SimAccountInfo through onSelectSim and then calls onDismiss, so the caller gets onDismiss both
 * after a pick and after a swipe or scrim tap.
 */
package com.example.zuno.feature.dialer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SimCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.telephony.SimAccountInfo

/**
 * The sheet is shown whenever this is composed, so the caller must drop it from composition in
 * onDismiss to hide it. An empty availableSims list gives a sheet with only the two headings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SimSelectionDialog(
    phoneNumber: String,
    availableSims: List<SimAccountInfo>,
    onSelectSim: (SimAccountInfo) -> Unit,
    onDismiss: () -> Unit,
) {
    // With skipPartiallyExpanded false, the sheet may first settle at a partial height on tall
    // screens before the user drags it open fully.
    val sheetState =
        rememberModalBottomSheetState(
            skipPartiallyExpanded = false,
        )

    // Swiping the sheet down or tapping the scrim calls onDismiss, the same callback the rows call
    // after a selection.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = FunkyColors.surfaceElevated,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
        ) {
            Text(
                text = "Call with SIM",
                color = FunkyColors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Calling: $phoneNumber",
                color = FunkyColors.textSecondary,
                fontSize = 13.sp,
            )
            Spacer(modifier = Modifier.height(16.dp))

            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // onSelectSim runs before onDismiss, so the choice reaches the caller before the
                // sheet is torn down. Entries are not de-duplicated, so a repeated SimAccountInfo
                // shows as two rows.
                availableSims.forEach { sim ->
                    SimOptionRow(
                        sim = sim,
                        onClick = {
                            onSelectSim(sim)
                            onDismiss()
                        },
                    )
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

@Composable
private fun SimOptionRow(
    sim: SimAccountInfo,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the rounded corners. padding comes last, so the padded area is part of the tap
    // target.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(FunkyColors.keyBackground)
                .border(1.dp, FunkyColors.borderSubtle, RoundedCornerShape(16.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier =
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(FunkyColors.callGreen.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription keeps this decorative icon out of accessibility services,
            // and the row's text names the SIM.
            Icon(
                imageVector = Icons.Default.SimCard,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = FunkyColors.callGreen,
            )
        }
        Spacer(modifier = Modifier.width(14.dp))
        Column {
            // slotIndex is zero-based and is shown one-based, so slot 0 reads as "SIM 1: "
            // followed by displayName.
            Text(
                text = "SIM ${sim.slotIndex + 1}: ${sim.displayName}",
                color = FunkyColors.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The number is appended after a bullet only when it is neither null nor blank. With
            // number null, the line shows carrierName alone.
            Text(
                text = "${sim.carrierName}${if (!sim.number.isNullOrBlank()) " • ${sim.number}" else ""}",
                color = FunkyColors.textSecondary,
                fontSize = 12.sp,
            )
        }
    }
}
