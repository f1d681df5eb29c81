/*
 * Renders a compact home-screen preview of the call log. RecentsPreviewModule draws a small
 * "RECENTS" heading and then up to five entries, and RecentCallCard draws each entry. Taps go back
 * to the caller through onCallItemClick, which receives the tapped CallLogItem. Each card takes
 * its accent color and icon from the call type. It shows the caller's name or number, a repeat
 * count, an optional country tag and the formatted time. The only state held is the remembered
 * click lambda for each entry.
 */
package com.example.zuno.feature.home.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.components.FunkyCard
import com.example.zuno.core.designsystem.motion.kineticPress
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.data.model.CallLogItem
import com.example.zuno.data.model.CallType

/**
 * Shows the items in the order the list gives them and never sorts or filters them, apart from the
 * five-item cap further down.
 */
@Composable
fun RecentsPreviewModule(
    recents: List<CallLogItem>,
    modifier: Modifier = Modifier,
    onCallItemClick: (CallLogItem) -> Unit
) {
    // Returning before the Column is built means an empty list adds nothing to the parent layout:
    // no heading and no vertical padding.
    if (recents.isEmpty()) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    ) {
        // Heading
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FunkyTokens.spaceStandard, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description because the "RECENTS" text beside it already
            // names the section, so screen readers announce only the label.
            Icon(
                imageVector = Icons.Default.History,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = FunkyColors.textSecondary
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "RECENTS",
                color = FunkyColors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
        }

        // spacedBy puts 8.dp between cards only, not before the first card or after the last.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FunkyTokens.spaceStandard),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // take(5) caps the preview: a list of 3 shows all 3, and a list of 12 shows only its
            // first 5. The click lambda is remembered with the callback and the item as keys, so
            // each card gets the same lambda instance across recompositions until one of those
            // keys changes.
            recents.take(5).forEach { item ->
                val handleClick = remember(onCallItemClick, item) { { onCallItemClick(item) } }
                RecentCallCard(item, handleClick)
            }
        }
    }
}

@Composable
private fun RecentCallCard(item: CallLogItem, onClick: () -> Unit) {
    // MISSED and REJECTED share the coral-red end-call look. Any type not named here falls back to
    // the secondary text color and a plain call icon.
    val (typeColor, typeIcon) = when (item.type) {
        CallType.INCOMING -> Pair(FunkyColors.callGreen, Icons.AutoMirrored.Filled.CallReceived)
        CallType.OUTGOING -> Pair(FunkyColors.cyanAccent, Icons.AutoMirrored.Filled.CallMade)
        CallType.MISSED, CallType.REJECTED -> Pair(FunkyColors.coralRed, Icons.Default.CallEnd)
        else -> Pair(FunkyColors.textSecondary, Icons.Default.Call)
    }

    FunkyCard(
        modifier = Modifier
            .fillMaxWidth()
            .kineticPress(0.98f, onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        borderColor = FunkyColors.borderSubtle,
        elevation = 2.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the left block whatever width the trailing time text leaves over,
            // so a long name is cut off with an ellipsis instead of pushing the time off the card.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // The circle is a tinted version of the type color: 12% alpha for the fill and 30%
                // alpha for the ring, with the icon in full color.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(typeColor.copy(alpha = 0.12f))
                        .border(1.dp, typeColor.copy(alpha = 0.3f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The enum constant's name, for example "MISSED", becomes the spoken
                    // description of the icon.
                    Icon(
                        imageVector = typeIcon,
                        contentDescription = item.type.name,
                        modifier = Modifier.size(18.dp),
                        tint = typeColor
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    // When there is no saved name, the raw number becomes the main line.
                    val displayName = item.name ?: item.number
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only MISSED turns the name red; REJECTED keeps the primary text color
                        // even though its icon is red.
                        Text(
                            text = displayName,
                            color = if (item.type == CallType.MISSED) FunkyColors.coralRed else FunkyColors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // A count of 3 shows "(3)" after the name. A count of 1 or less adds
                        // neither the text nor its spacer.
                        if (item.count > 1) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = "(${item.count})",
                                color = FunkyColors.textSecondary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A blank ISO code skips both the badge and the 5.dp spacer after it, so
                        // the secondary text starts flush left.
                        if (item.countryIso.isNotBlank()) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(FunkyColors.surfaceHighlight)
                                    .padding(horizontal = 4.dp, vertical = 1.dp)
                            ) {
                                Text(
                                    text = item.countryIso.uppercase(),
                                    color = FunkyColors.textSecondary,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(modifier = Modifier.width(5.dp))
                        }
                        // A named entry shows its number here. An unnamed entry already shows the
                        // number above, so it shows the formatted time here instead.
                        val secondaryText = if (item.name != null) item.number else item.formattedTime
                        Text(
                            text = secondaryText,
                            color = FunkyColors.textSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            // The time always sits at the trailing edge, so an unnamed entry shows its time both
            // here and on its secondary line.
            Text(
                text = item.formattedTime,
                color = FunkyColors.textMuted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}
