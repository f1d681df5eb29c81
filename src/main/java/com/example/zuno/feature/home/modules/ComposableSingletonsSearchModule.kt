/*
 * Keeps a reusable close-icon composable for the search module, created once with this object
 * rather than on each composition.
 */
@file:Suppress("ClassName", "RemoveRedundantQualifierName")

package com.example.zuno.feature.home.modules

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.zuno.core.designsystem.theme.FunkyColors

internal object ComposableSingletonsSearchModuleKt {
  /**
   * Takes no arguments, so every caller gets the same 14 dp close glyph tinted with the theme's
   * primary text color, labelled Clear for accessibility services.
   */
  internal val clearIcon: @Composable () -> Unit =
      {
      Icon(
          imageVector = Icons.Default.Close,
          contentDescription = "Clear",
          modifier = Modifier.size(14.dp),
          tint = FunkyColors.textPrimary
      )
  }
}
