/*
 * Builds a list row for one entry of the shared detected-spool array, chosen by index.
 */
package com.renreria.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONArray
import org.json.JSONObject

// Row content for one detected spool in the scan result list.
internal class ScanItemContent(
    private val detected: MutableState<JSONArray>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // A missing or non-object entry at i becomes an empty object, so the three row parts still
        // receive an item.
        val item = detected.value.optJSONObject(i) ?: JSONObject()
        ListItem(
            headlineContent = ScanItemHeadline(item),
            supportingContent = ScanItemSupporting(item),
            leadingContent = ScanItemLeading(item)
        )
    }
}
