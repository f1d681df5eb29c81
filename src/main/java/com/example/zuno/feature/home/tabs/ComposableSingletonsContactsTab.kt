/*
 * Holds reusable composable lambdas for the contacts list: a bottom spacer, an empty-list
 * placeholder, an add-contact icon and a call icon. The spacer and placeholder take a
 * LazyItemScope receiver so they can be passed directly as list item content, while the icons take
 * no receiver. Each lambda is an object property, so it is built once and every caller shares that
 * instance.
 */
package com.example.zuno.feature.home.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.zuno.core.designsystem.theme.FunkyColors

internal object ComposableSingletonsContactsTabKt {

	/**
	 * Adds 80 dp of blank space after the last item so the final rows can scroll up past the
	 * bottom edge.
	 */
	internal val listFooter: @Composable LazyItemScope.() -> Unit = {
		Spacer(Modifier.height(80.dp))
	}

	// Empty-state placeholder shown when the contact list has no entries
	internal val noContactsPlaceholder: @Composable LazyItemScope.() -> Unit = {
		Box(
			modifier = Modifier.fillMaxWidth().padding(48.dp),
			contentAlignment = Alignment.Center
		) {
			Column(horizontalAlignment = Alignment.CenterHorizontally) {
				// The null content description makes accessibility services skip this icon,
				// leaving the text below to carry the meaning.
				Icon(
					Icons.Filled.People,
					null,
					modifier = Modifier.size(44.dp),
					tint = FunkyColors.textMuted
				)
				Spacer(Modifier.height(12.dp))
				Text("No contacts found", color = FunkyColors.textSecondary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
			}
		}
	}

	internal val addContactIcon = @Composable {
		// Screen readers announce "Add Contact" because this icon has no visible label.
		Icon(
			imageVector = Icons.Filled.PersonAdd,
			contentDescription = "Add Contact"
		)
	}

	internal val callIcon = @Composable {
		Icon(Icons.Filled.Call, "Call", modifier = Modifier.size(18.dp), tint = FunkyColors.callGreen)
	}

}
