/*
 * Lays out the area inside the scaffold's inner padding. On wide layouts a dark navigation rail
 * sits at the start, and the rest of the row shows the one screen chosen by the current tab. All
 * shared state lives in the MutableState holders given to the constructor. The rail and the
 * screens' refresh callbacks get the same scope, api and holders, so a refresh writes into svState
 * and the screen recomposes with the new data.
 */
package com.renreria.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationRail
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

// Scaffold content: a navigation rail on wide layouts, next to the screen of the selected tab.
internal class MainShellPaddingContent(
    private val wide: Boolean,
    private val scope: CoroutineScope,
    private val api: SVApi,
    private val tabState: MutableState<Tab>,
    private val svState: MutableState<SVState>,
    private val messageState: MutableState<String>,
    private val nfc: NfcController,
) {
    /**
     * Applies the scaffold's padding to the whole row, so neither the rail nor the screen sits
     * under the bars.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(padding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The rail is drawn only when wide is true; otherwise the box below takes the full row
            // width.
            if (wide) {
                NavigationRail(
                    containerColor = Color(0xFF101820),
                ) {
                    mainShellRail(scope, api, tabState, svState, messageState)
                }
            }
            // weight(1f) gives the box all the width left after the rail, so the screen never
            // overlaps it.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Reading tabState.value and svState.value during composition subscribes this
                // content, so a tab change or a new state snapshot recomposes the selected screen.
                when (tabState.value) {
                    Tab.Farm -> {
                        // Farm and Circle pass true as the last refresh argument; Discover,
                        // Filament and Scan call the shorter form.
                        FarmScreen(svState.value.printers, api) { mainShellRefresh(scope, api, svState, messageState, true) }
                    }

                    Tab.Circle -> {
                        CircleScreen(svState.value.circle, api) { mainShellRefresh(scope, api, svState, messageState, true) }
                    }

                    Tab.Models -> {
                        // Models and Shared get no refresh callback, so they only show what
                        // svState already holds.
                        ModelsScreen(svState.value.models, svState.value.circle, api)
                    }

                    Tab.Discover -> {
                        DiscoverScreen(svState.value.updates, api) { mainShellRefresh(scope, api, svState, messageState) }
                    }

                    Tab.Filament -> {
                        FilamentScreen(svState.value.spools, nfc, api) { mainShellRefresh(scope, api, svState, messageState) }
                    }

                    Tab.Scan -> {
                        ScanScreen(api) { mainShellRefresh(scope, api, svState, messageState) }
                    }

                    Tab.Shared -> {
                        SharedScreen(svState.value.shared, svState.value.circle, api)
                    }
                }
            }
        }
    }
}
