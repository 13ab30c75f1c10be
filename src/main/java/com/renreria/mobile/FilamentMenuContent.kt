/*
 * Shows an overflow button and dropdown for one spool card, with the open state kept in the shared
 * actionSpool holder. Because every card reads the same holder, only one menu can be open at a
 * time. Tapping the button stores this spool, and dismissing the menu clears the holder. Each item
 * passes the holder on to editSnapFind, openSnapFind or writeNfcTag.
 */
package com.renreria.mobile

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

/** Action menu for a filament spool card; open while [actionSpool] holds this spool. */
@Composable
internal fun filamentMenuContent(
    spool: Spool,
    actionSpool: MutableState<Spool?>,
    context: Context,
    api: SVApi,
    nfc: NfcController,
    editing: MutableState<Spool?>,
    snapCode: MutableState<String>,
    snapLocation: MutableState<String>,
    message: MutableState<String?>
) {
    // TopStart anchors the dropdown to the button's corner.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { actionSpool.value = spool }) { Icon(Icons.Default.MoreVert, "Actions") }
        // Ids are compared rather than whole objects, so a reloaded copy of the same spool keeps
        // the menu open.
        DropdownMenu(
            expanded = actionSpool.value?.id == spool.id,
            onDismissRequest = { actionSpool.value = null }
        ) {
            DropdownMenuItem(text = { Text("Mark spool") }, onClick = { editSnapFind(spool, actionSpool, editing, snapCode, snapLocation, message) }, leadingIcon = { Icon(Icons.Default.PrivacyTip, null) })
            // The entry is hidden when the code is empty or only whitespace.
            if (spool.snapFindCode.isNotBlank()) DropdownMenuItem(text = { Text("SnapFind") }, onClick = { openSnapFind(spool, actionSpool, context, api) }, leadingIcon = { Icon(Icons.Default.Place, null) })
            DropdownMenuItem(text = { Text("Write NFC tag") }, onClick = { writeNfcTag(spool, nfc, actionSpool) }, leadingIcon = { Icon(Icons.Default.Nfc, null) })
        }
    }
}
