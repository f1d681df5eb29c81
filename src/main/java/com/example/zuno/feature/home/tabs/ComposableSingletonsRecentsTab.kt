/*
 * Holds shared composable lambdas for the recents list, a footer spacer and a green call icon. The
 * footer takes a LazyItemScope receiver so it can be passed as item content, and each value is
 * created once as an object property.
 */
package com.example.zuno.feature.home.tabs

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.zuno.core.designsystem.theme.FunkyColors

internal object ComposableSingletonsRecentsTabKt {

	/**
	 * The footer is 16 dp, much shorter than the contacts list footer of 80 dp.
	 */
	internal val listFooter: @Composable LazyItemScope.() -> Unit = {
		Spacer(Modifier.height(16.dp))
	}

	internal val callIcon = @Composable {
		Icon(Icons.Filled.Call, "Call", modifier = Modifier.size(18.dp), tint = FunkyColors.callGreen)
	}

}
