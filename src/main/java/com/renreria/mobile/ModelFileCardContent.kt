/*
 * Renders the body of a model file card as a vertical stack: a 4:3 thumbnail or placeholder icon,
 * the bold name, an optional description and the uppercased extension label. Blank checks on thumb
 * and description decide which pieces appear and adjust the spacing under the name.
 */
package com.renreria.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
internal fun ColumnScope.ModelFileCardContent(file: ModelFile) {
    Column {
        // A blank thumb (empty or whitespace only) skips the image load and falls through to the
        // placeholder box, which keeps the same full-width 4:3 shape so cards with and without
        // images line up.
        if (file.thumb.isNotBlank()) {
            AsyncImage(
                model = file.thumb,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3f)
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3f)
                    .background(Color(0xFFE2E9EB)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.ViewInAr,
                    contentDescription = null,
                    modifier = Modifier.size(52.dp),
                    tint = Color.Gray
                )
            }
        }
        // The name's bottom padding depends on what follows it: 2dp when a description comes next,
        // so the two sit close together, or 4dp when it doesn't.
        Text(
            file.name,
            modifier = Modifier.padding(
                start = 10.dp,
                end = 10.dp,
                top = 10.dp,
                bottom = if (file.description.isBlank()) 4.dp else 2.dp
            ),
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // A blank description is left out entirely, so no empty row takes up space.
        if (file.description.isNotBlank()) {
            Text(
                file.description,
                modifier = Modifier.padding(horizontal = 10.dp),
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF687680),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The extension is shown uppercased, so stl becomes STL. The two chained paddings give
        // 10dp on each side, 4dp above and 10dp below, which forms the card's bottom margin.
        Text(
            file.ext.uppercase(),
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .padding(top = 4.dp, bottom = 10.dp),
            style = MaterialTheme.typography.labelSmall,
            color = Color(0xFF687680)
        )
    }
}
