package com.renreria.mobile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The printer farm: every printer with its state, and the commands a printer takes.
@Composable
internal fun FarmScreen(printers: List<Printer>, api: SVApi, refresh: () -> Unit) {
    val scope = rememberCoroutineScope()
    val message = remember { mutableStateOf("") }
    LazyColumn {
        item { RefreshHeader("Printers", "Rescan printers", refresh, message.value) }
        items(printers, key = { it.id }) { printer ->
            ListItem(
                headlineContent = { Text(printer.name) },
                supportingContent = {
                    Column {
                        Text("${printer.model} · ${printer.status} · ${printer.site}" + if (printer.available) " · available" else "")
                        Row {
                            listOf("pause", "resume", "stop").forEach { command ->
                                TextButton({
                                    scope.launchCall(message, "Command failed", refresh) {
                                        if (api.printerCommand(printer.id, command)) "${printer.name}: $command sent" else "${printer.name} refused $command"
                                    }
                                }) { Text(command.replaceFirstChar(Char::uppercase)) }
                            }
                        }
                    }
                },
            )
            HorizontalDivider()
        }
    }
}
