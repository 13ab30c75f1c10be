package com.renreria.mobile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// The spool URL field's label and the lookup button's icon in CircleScreenItemContent.
internal object ComposableSingletonsMainActivityKt {
    val spoolUrlLabel: @Composable () -> Unit = { Text("SpoolMan or spool URL") }
    val lookUpSpoolIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, "Look up spool") }
}
