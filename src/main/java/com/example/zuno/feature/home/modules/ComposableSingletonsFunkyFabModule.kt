/*
 * Holds the icon lambda that FunkyFab passes to AnimatedContent. The object creates it once, so
 * every composition of FunkyFab gets the same instance.
 */
@file:Suppress("ClassName", "RemoveRedundantQualifierName")

package com.example.zuno.feature.home.modules

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The lambda is created once, when this object is first accessed. Its Boolean argument is
 * whichever state AnimatedContent is showing, so mid-transition both icons render at once.
 */
internal object ComposableSingletonsFunkyFabModuleKt {
  /**
   * FAB icon content: a down arrow while the keypad is open, a dialpad otherwise.
   */
  internal val keypadToggleIcon: @Composable AnimatedContentScope.(Boolean) -> Unit =
      { isVisible ->
      Icon(
          imageVector = if (isVisible) Icons.Default.KeyboardArrowDown else Icons.Default.Dialpad,
          contentDescription = "${if (isVisible) "Hide Keypad" else "Show Keypad"}",
          modifier = Modifier.size(28.dp),
          tint = Color.White
      )
  }
}
