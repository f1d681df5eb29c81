/*
 * Holds two fixed composable lambdas for rows of a lazy list. One is a header row that pairs a
 * small cyan leaderboard icon with a bold, letter-spaced caption. The other is a blank 16 dp
 * spacer. Each is stored as a value, so every use passes the same lambda instance instead of
 * building a new one.
 */
package com.example.zuno.feature.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors

/**
 * As an object, it creates each lambda once on first access and then reuses it for every call
 * site.
 */
internal object ComposableSingletonsAnalyticsTabKt {
  // Section header for the most-called contacts list
  internal val mostCalledContactsHeader: @Composable() (LazyItemScope.() -> Unit) = {
    Row(
        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
        ) { 
      // A null contentDescription makes the icon decorative for accessibility services, so the
      // caption beside it carries the meaning.
      Icon(imageVector = Icons.Default.Leaderboard, contentDescription = null, tint = FunkyColors.cyanAccent, modifier = Modifier.size(16.dp))
      // Leaves a 6 dp horizontal gap between the icon and the caption.
      Spacer(modifier = Modifier.width(6.dp))
      Text("MOST CALLED CONTACTS", color = FunkyColors.cyanAccent, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
    }
  }

  /**
   * Draws nothing and only takes up 16 dp of vertical space.
   */
  internal val bottomSpacer: @Composable() (LazyItemScope.() -> Unit) = {
    Spacer(modifier = Modifier.height(16.dp))
  }

}
