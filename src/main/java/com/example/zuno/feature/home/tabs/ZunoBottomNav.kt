/*
 * Draws the home screen's bottom bar, one item per HomeTab, and highlights the tab equal to
 * selectedTab. Clicks are only reported through onTabSelected. It keeps no state of its own, so
 * the caller must store the new selection and pass it back before the highlight moves.
 */
package com.example.zuno.feature.home.tabs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.zuno.core.designsystem.theme.FunkyColors

/**
 * One item per [HomeTab], in declaration order, each with an icon and a label.
 */
@Composable
fun ZunoBottomNav(
    selectedTab: HomeTab,
    onTabSelected: (HomeTab) -> Unit
) {
    NavigationBar(containerColor = FunkyColors.surfaceElevated) {
        // Items follow HomeTab.entries, so reordering the enum reorders the bar.
        HomeTab.entries.forEach { tab ->
            val (label, icon) = when (tab) {
                // The when covers every HomeTab, so a new tab will not compile until it gets a
                // label and an icon here.
                HomeTab.RECENTS -> "Recents" to Icons.Filled.History
                HomeTab.KEYPAD -> "Keypad" to Icons.Filled.Dialpad
                HomeTab.CONTACTS -> "Contacts" to Icons.Filled.People
                HomeTab.ANALYTICS -> "Analytics" to Icons.Filled.Insights
                HomeTab.USSD -> "USSD" to Icons.Filled.Terminal
            }
            // The icon gets no content description because the label beside it already names the
            // tab.
            NavigationBarItem(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = FunkyColors.callGreen,
                    selectedTextColor = FunkyColors.callGreen,
                    indicatorColor = FunkyColors.surfaceHighlight,
                    unselectedIconColor = FunkyColors.textSecondary,
                    unselectedTextColor = FunkyColors.textSecondary
                )
            )
        }
    }
}
