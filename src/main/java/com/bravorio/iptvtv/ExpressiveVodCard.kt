/*
 * Draws a fixed-width card column for My List: a clickable poster card, the title, a coloured type
 * label and a save or remove button. The poster comes from rememberUrlImage, which downloads and
 * decodes the image on the IO dispatcher inside a produceState. The card therefore shows the icon
 * first and switches to the picture once decoding succeeds. Selecting the poster and toggling the
 * saved state are reported to the caller, and the card keeps no state of its own.
 */
package com.bravorio.iptvtv

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bravorio.iptvtv.theme.appCardBorder
import com.bravorio.iptvtv.theme.appCardGlow
import com.bravorio.iptvtv.theme.appCardScale
import com.bravorio.iptvtv.theme.appRowCardColors
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A My List card: the poster ([streamIcon], or [icon] while there is none), the title, the type
 * label in [typeColor] and a button that runs [onToggleSave]. OK on the poster runs [onSelect].
 */
@Composable
fun ExpressiveVodCard(
    title: String,
    icon: ImageVector,
    streamIcon: String?,
    typeLabel: String,
    typeColor: Color,
    isSaved: Boolean,
    onSelect: () -> Unit,
    onToggleSave: () -> Unit,
    actionLabel: String = "Remove",
    modifier: Modifier = Modifier,
) {
    // One shape is shared by the card and its border, so the two stay aligned.
    val shape = RoundedCornerShape(12.dp)
    // The poster is the first focusable inside, so a focus requester in modifier lands on it.
    Column(modifier = modifier.width(160.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Card(
            onClick = onSelect,
            modifier = Modifier.fillMaxWidth().height(220.dp),
            shape = CardDefaults.shape(shape),
            colors = appRowCardColors(),
            scale = appCardScale(),
            border = appCardBorder(shape),
            glow = appCardGlow(),
        ) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A changed streamIcon restarts the download, while the same url keeps the image
                // already loaded.
                val poster = rememberUrlImage(streamIcon)
                if (poster != null) {
                    Image(poster, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    // The icon shows while the image loads and after any failure, tinted like the
                    // type label.
                    Icon(icon, contentDescription = null, modifier = Modifier.size(48.dp), tint = typeColor)
                }
            }
        }
        Text(
            title,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(typeLabel, color = typeColor, style = MaterialTheme.typography.labelSmall)
        // A saved title offers actionLabel ("Remove", "Delete"), one not saved offers to save it.
        RowButton(if (isSaved) actionLabel else "Save", onToggleSave)
    }
}

/**
 * The image at [url], fetched and decoded off the main thread: null while it loads, when there is
 * no url, or when it cannot be fetched or decoded.
 */
@Composable
internal fun rememberUrlImage(url: String?): ImageBitmap? =
    produceState<ImageBitmap?>(null, url) {
        // No request is made for a null or blank url, and the produced value is left unchanged.
        if (url.isNullOrBlank()) return@produceState
        // The blocking network read and decode run on the IO dispatcher, and value is assigned
        // only after they return.
        value = withContext(Dispatchers.IO) {
            try {
                // decodeStream gives null for data it cannot decode, and that null is kept instead
                // of being converted. use closes the stream either way.
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
            } catch (error: IOException) {
                null
            }
        }
    }.value
