package com.renreria.mobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    lateinit var api: SVApi
    lateinit var nfc: NfcController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = SVApi(this)
        nfc = NfcController(this)
        setContent { MaterialTheme { RenreRiaApp(api, nfc) } }
    }

    override fun onResume() {
        super.onResume()
        nfc.start()
    }

    override fun onPause() {
        nfc.stop()
        super.onPause()
    }
}

@Composable
private fun RenreRiaApp(api: SVApi, nfc: NfcController) {
    val paired = remember { mutableStateOf(api.paired) }
    val message = remember { mutableStateOf("") }
    if (paired.value) MainShell(api, nfc, message) { api.disconnect(); paired.value = false }
    else ConnectForm(api, message) { paired.value = true }
}

@Composable
private fun ConnectForm(api: SVApi, message: MutableState<String>, paired: () -> Unit) {
    val host = remember { mutableStateOf(api.host) }
    val code = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Connect to RenreRia", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(host.value, { host.value = it }, Modifier.fillMaxWidth(), label = { Text("Host URL") }, singleLine = true)
        OutlinedTextField(code.value, { code.value = it }, Modifier.fillMaxWidth(), label = { Text("Pairing code") }, singleLine = true)
        Button({
            scope.launch {
                try {
                    val name = withContext(Dispatchers.IO) { api.host = host.value; api.pair(code.value.trim()) }
                    message.value = "Paired with $name"
                    paired()
                } catch (e: Exception) { message.value = e.message ?: "Pairing failed" }
            }
        }) { Text("Pair") }
        if (message.value.isNotEmpty()) Text(message.value, color = MaterialTheme.colorScheme.error)
        Text(SVBuildInfo.footer, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun MainShell(api: SVApi, nfc: NfcController, message: MutableState<String>, disconnect: () -> Unit) {
    val scope = rememberCoroutineScope()
    val tab = remember { mutableStateOf(Tab.Farm) }
    val svState = remember { mutableStateOf(SVState()) }
    val sound = remember { mutableStateOf(false) }
    val wide = LocalConfiguration.current.screenWidthDp >= 600
    LaunchedEffect(Unit) { mainShellRefresh(scope, api, svState, message) }
    LaunchedEffect(message.value) { if (message.value.isNotEmpty()) api.playChime() }
    Scaffold(
        topBar = {
            Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(message.value, Modifier.weight(1f))
                IconButton({ sound.value = true }) { Icon(Icons.AutoMirrored.Filled.VolumeUp, "Sound settings") }
                TextButton(disconnect) { Text("Disconnect") }
            }
        },
        bottomBar = {
            if (!wide) NavigationBar {
                Tab.entries.forEach { item ->
                    NavigationBarItem(tab.value == item, { selectTab(scope, tab, svState, api, message, item) }, { RailItemIcon(item, svState) }, label = { RailItemLabel(item) })
                }
            }
        },
    ) { padding -> MainShellPaddingContent(wide, scope, api, tab, svState, message, nfc)(padding) }
    if (sound.value) SoundSettings(api) { sound.value = false }
}

@Composable
private fun SoundSettings(api: SVApi, close: () -> Unit) {
    val enabled = remember { mutableStateOf(api.soundsEnabled) }
    val volume = remember { mutableStateOf(api.soundVolume) }
    AlertDialog(
        onDismissRequest = close,
        confirmButton = { TextButton(close) { Text("Done") } },
        dismissButton = { TextButton({ api.playChime(force = true) }) { Text("Test chime") } },
        title = { Text("Sounds") },
        text = {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Chime on new messages", Modifier.weight(1f))
                    Switch(enabled.value, { enabled.value = it; api.soundsEnabled = it })
                }
                Text("Volume")
                Slider(volume.value, { volume.value = it; api.soundVolume = it })
            }
        },
    )
}

/** Loads the state off the main thread; all = true makes the host rescan its printers. */
internal fun mainShellRefresh(scope: CoroutineScope, api: SVApi, svState: MutableState<SVState>, message: MutableState<String>, all: Boolean = false) {
    scope.launch {
        try {
            svState.value = withContext(Dispatchers.IO) { mainShellRefreshBase(api).copy(printers = loadFarm(api, all), updates = loadUpdates(api)) }
        } catch (e: Exception) { message.value = e.message ?: "Refresh failed" }
    }
}

/** Shows [item]; opening Shared marks its inbox read. */
internal fun selectTab(scope: CoroutineScope, tab: MutableState<Tab>, state: MutableState<SVState>, api: SVApi, message: MutableState<String>, item: Tab) {
    tab.value = item
    if (item == Tab.Shared) scope.launch {
        try {
            val shared = withContext(Dispatchers.IO) { loadSharedInbox(api) }
            state.value = state.value.copy(shared = shared)
        } catch (e: Exception) { message.value = e.message ?: "Shared inbox not loaded" }
    }
}

@Composable
internal fun RailItemIcon(item: Tab, state: MutableState<SVState>) {
    val icon = when (item) {
        Tab.Farm -> Icons.Default.Print
        Tab.Models -> Icons.Default.ViewInAr
        Tab.Shared -> Icons.Default.Inbox
        Tab.Filament -> Icons.Default.Album
        Tab.Scan -> Icons.Default.CameraAlt
        Tab.Circle -> Icons.Default.Hub
        Tab.Discover -> Icons.Default.Explore
    }
    val unread = if (item == Tab.Shared) state.value.shared.unread else 0
    BadgedBox(badge = { if (unread > 0) Badge { Text("$unread") } }) { Icon(icon, null) }
}

@Composable
internal fun RailItemLabel(item: Tab) = Text(item.label)
