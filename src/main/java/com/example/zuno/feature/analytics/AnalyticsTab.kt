/*
 * Builds a scrollable call-analytics screen from a list of call log items. AnalyticsTab computes
 * one AnalyticsSummary from the logs, then passes slices of it to private card composables. Those
 * cards are an overview of counts and talk time, a weekly bar chart and one card per top contact.
 * Data flows only downward into the cards. The only event sent back up is onContactCall, which
 * carries the tapped contact's identifier. Every composable here is stateless apart from the
 * remembered summary, so the output depends only on callLogs.
 */
package com.example.zuno.feature.analytics

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.components.FunkyCard
import com.example.zuno.core.designsystem.theme.FunkyColors
import com.example.zuno.core.designsystem.theme.FunkyTokens
import com.example.zuno.data.model.CallLogItem

/**
 * Entry point of the tab: the caller supplies the logs and decides what a call action does, and
 * the modifier is applied to the outer list only.
 */
@Composable
fun AnalyticsTab(
    callLogs: List<CallLogItem>,
    onContactCall: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Recomputed only when the call logs change
    val summary = remember(callLogs) {
        // Every card below reads from this one summary object, so counts, chart and leaderboard
        // always come from the same pass over the same list.
        AnalyticsEngine.computeSummary(callLogs)
    }

    // Items appear in declaration order, and the 14dp spacing also separates the leaderboard
    // heading from the first contact card.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = FunkyTokens.spaceStandard),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // 1. Overview Metrics (Total, Incoming, Outgoing, Missed)
        item(key = "analytics_overview") {
            // The whole summary is passed because this card reads counts and both duration fields.
            OverviewMetricsCard(summary)
        }

        // 2. Weekly Distribution Chart
        item(key = "analytics_weekly_chart") {
            // Only the weekly slice is passed, so the chart has no access to the other totals.
            WeeklyActivityChartCard(summary.weeklyDistribution)
        }

        // 3. Leaderboard Top Contacts
        item(key = "analytics_leaderboard_title") {
            Text(
                text = "Top Frequent Conversations",
                color = FunkyColors.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 4.dp)
            )
        }

        // Contacts are keyed by identifier, and Compose rejects duplicate keys in a lazy list, so
        // each identifier in topContacts must be unique. The lambda captures that same identifier,
        // so tapping a card's call button reports the identifier rather than the displayed name.
        items(
            items = summary.topContacts,
            key = { it.identifier }
        ) { stat ->
            TopContactStatCard(
                stat = stat,
                onCall = { onContactCall(stat.identifier) }
            )
        }

        // This trailing item has no key, so it is keyed by its position, and its 100dp height lets
        // the last contact card scroll up past the bottom edge.
        item {
            Spacer(modifier = Modifier.height(100.dp))
        }
    }
}

/**
 * Renders the four counts in a row, then a tinted strip with total and average talk time.
 */
@Composable
private fun OverviewMetricsCard(summary: AnalyticsSummary) {
    FunkyCard(
        modifier = Modifier.fillMaxWidth(),
        borderColor = FunkyColors.borderSubtle
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp)
        ) {
            Text(
                text = "Call Distribution",
                color = FunkyColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(14.dp))

            // Row of call counts
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // SpaceBetween pins Total and Missed to the edges and spreads the middle two, and
                // each count gets its own colour.
                MetricItem(
                    label = "Total",
                    value = summary.totalCalls.toString(),
                    color = FunkyColors.textPrimary
                )
                MetricItem(
                    label = "Incoming",
                    value = summary.incomingCalls.toString(),
                    color = FunkyColors.callGreen
                )
                MetricItem(
                    label = "Outgoing",
                    value = summary.outgoingCalls.toString(),
                    color = FunkyColors.cyanAccent
                )
                MetricItem(
                    label = "Missed",
                    value = summary.missedCalls.toString(),
                    color = FunkyColors.coralRed
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Talk Duration summaries
            val totalMins = summary.totalDurationSeconds / 60
            // The average is split into whole minutes and leftover seconds: with integer seconds,
            // 125 gives 2 and 5, shown as 2m 5s.
            val avgMins = summary.averageDurationSeconds / 60
            val avgSecs = summary.averageDurationSeconds % 60

            // The clip comes before background and padding, so the tint fills the rounded shape
            // and the text sits 12dp inside it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(FunkyColors.keyBackground)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The total is shown only in minutes, so with integer seconds anything under 60
                // reads as 0 mins.
                Column {
                    Text(
                        text = "Total Talk Time",
                        color = FunkyColors.textSecondary,
                        fontSize = 11.sp
                    )
                    Text(
                        text = "$totalMins mins",
                        color = FunkyColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // End alignment right-aligns the average label and value against the card edge.
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = "Avg Call Duration",
                        color = FunkyColors.textSecondary,
                        fontSize = 11.sp
                    )
                    Text(
                        text = "${avgMins}m ${avgSecs}s",
                        color = FunkyColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * A value stacked over its label and centred horizontally; the caller chooses the value colour,
 * while the label always uses the secondary text colour.
 */
@Composable
private fun MetricItem(label: String, value: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value,
            color = color,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black
        )
        Text(
            text = label,
            color = FunkyColors.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Draws one bar-and-label column for each entry in the list, with no fixed count of days.
 */
@Composable
private fun WeeklyActivityChartCard(weekly: List<DayCallStat>) {
    FunkyCard(
        modifier = Modifier.fillMaxWidth(),
        borderColor = FunkyColors.borderSubtle
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon is decorative next to the title, so a null contentDescription keeps
                // screen readers from announcing it.
                Icon(
                    imageVector = Icons.Default.Timeline,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = FunkyColors.indigoAccent
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "Weekly Activity Pattern",
                    color = FunkyColors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(18.dp))

            // Draw Chart bars
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(90.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // Columns are 36dp wide and spread by SpaceBetween. Bottom alignment makes every
                // bar grow upward from the same baseline. Bar height is 60dp times day.percentage,
                // so a percentage of 0.25 gives a 15dp bar and 1.0 gives 60dp.
                weekly.forEach { day ->
                    Column(
                        modifier = Modifier.width(36.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Bar height scales with the day's share of calls
                        val barHeight = (60 * day.percentage).dp
                        // The colour is chosen from callCount, not from percentage, so any day
                        // with at least one call uses the accent colour whatever the bar's height.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(0.5f) // half-width bar
                                .height(barHeight)
                                .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp))
                                .background(
                                    if (day.callCount > 0) FunkyColors.indigoAccent 
                                    else FunkyColors.surfaceHighlight
                                )
                        )
                        // This spacer keeps the label 6dp below the bar in every column.
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = day.dayName,
                            color = FunkyColors.textSecondary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one contact's avatar, name and call stats, plus a round button that fires onCall.
 */
@Composable
private fun TopContactStatCard(stat: ContactCallStat, onCall: () -> Unit) {
    FunkyCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        borderColor = FunkyColors.borderSubtle,
        elevation = 2.dp
    ) {
        // SpaceBetween keeps the call button at the right edge of the card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this inner row all width left after the 36dp call button, which is
            // why a long name is ellipsized instead of pushing the button off.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Circle alphabet avatar
                val letter = stat.name?.take(1)?.uppercase() ?: "#"
                // The avatar shows the name's first character in upper case, or "#" when the name
                // is null.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(FunkyColors.surfaceHighlight),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = letter,
                        color = FunkyColors.cyanAccent,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    // This line falls back to the identifier when the name is null, and it is
                    // limited to one line.
                    Text(
                        text = stat.name ?: stat.identifier,
                        color = FunkyColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Minutes come from dividing the contact's total seconds by 60, so with
                    // integer seconds 150 seconds shows as 2 mins.
                    Text(
                        text = "${stat.callCount} calls • ${stat.totalDurationSeconds / 60} mins",
                        color = FunkyColors.textSecondary,
                        fontSize = 12.sp
                    )
                }
            }

            // Only this 36dp circle is clickable, so taps elsewhere on the card trigger nothing in
            // this code. The clip comes before clickable, so the tap ripple is drawn inside the
            // circle.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(FunkyColors.callGreen.copy(alpha = 0.15f))
                    .clickable { onCall() },
                contentAlignment = Alignment.Center
            ) {
                // The "Call" description is the only accessible label this button gets, because
                // the surrounding Box has none.
                Icon(
                    imageVector = Icons.Default.Call,
                    contentDescription = "Call",
                    modifier = Modifier.size(18.dp),
                    tint = FunkyColors.callGreen
                )
            }
        }
    }
}
