/*
 * Lays out the navigation rail's items inside a column, one for each Tab entry, and highlights the
 * entry equal to the shared tab value. Clicks pass the shared tab, state and message holders, plus
 * the api and scope, to selectTab. Icons also read the shared state.
 */
package com.renreria.mobile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

// Navigation rail content: one item per tab, tapping an item selects that tab.
@Composable
internal fun ColumnScope.mainShellRail(
    scope: CoroutineScope,
    api: SVApi,
    tab: MutableState<Tab>,
    state: MutableState<SVState>,
    message: MutableState<String>,
) {
    // Adds 14dp of top padding before the first item.
    Spacer(Modifier.height(14.dp))
    // Tab.entries follows enum declaration order, so the rail order matches the enum.
    Tab.entries.forEach { item ->
        val selected = tab.value == item
        // The click lambda is remembered on scope, api and item, so the same instance is reused
        // across recompositions until one of those changes.
        NavigationRailItem(
            selected = selected,
            onClick = remember(scope, api, item) {
                { selectTab(scope, tab, state, api, message, item) }
            },
            icon = { RailItemIcon(item, state) },
            label = { RailItemLabel(item) },
            colors = NavigationRailItemDefaults.colors(
                unselectedIconColor = Color.LightGray,
                unselectedTextColor = Color.LightGray,
            ),
        )
    }
}
