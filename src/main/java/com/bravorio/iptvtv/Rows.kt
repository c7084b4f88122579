/*
 * Builds the list rows for channels, movies and series, plus the search history pills and the
 * result section headers. Each row is a Row that starts with a weighted RowCard holding the
 * picture and the text, which takes OK. After it come one or two RowButtons, each a separate
 * focusable card for a toggle. Every card uses the theme's row colours, scale, border and glow
 * helpers, so focus looks the same across rows. RowImage falls back to a vector icon whenever
 * rememberUrlImage gives no picture.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bravorio.iptvtv.theme.LocalAppColors
import com.bravorio.iptvtv.theme.appCardBorder
import com.bravorio.iptvtv.theme.appCardGlow
import com.bravorio.iptvtv.theme.appRowCardColors
import com.bravorio.iptvtv.theme.appRowCardScale

/**
 * One live channel: OK on the row plays it, the buttons beside it toggle the favorite and, when
 * [onToggleDefault] is given, the default channel. [modifier] (a focus requester, say) reaches the
 * row itself, the first of them to take focus.
 */
@Composable
fun ChannelRow(
    channel: LiveChannel,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    nowPlaying: String?,
    modifier: Modifier = Modifier,
    isDefault: Boolean = false,
    onToggleDefault: (() -> Unit)? = null,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    // The caller's modifier is extended with fillMaxWidth rather than replaced, so everything it
    // carries stays on the outer Row.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A Row measures its weighted children last, so the buttons keep their full width and the
        // card takes only what is left.
        RowCard(onClick, Modifier.weight(1f)) {
            RowImage(channel.icon, Icons.Rounded.LiveTv)
            // Weighting the text column keeps the Default label and the trailing content at their
            // natural width at the card's right edge.
            Column(Modifier.weight(1f)) {
                Text(channel.name, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium)
                // The "Now:" line shows only when the caller knows what is on.
                if (nowPlaying != null) {
                    Text(
                        nowPlaying,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The Default label shows whenever isDefault is true, even when onToggleDefault is
            // null and no button to change it is drawn.
            if (isDefault) {
                Text("Default", color = LocalAppColors.current.tunedIndicator, style = MaterialTheme.typography.labelMedium)
            }
            // trailing runs in the card's RowScope after the Default label, so it can use that
            // Row's weight and alignment.
            trailing()
        }
        // The row never changes isFavorite itself. The label flips only when the caller passes the
        // new value after onToggleFavorite.
        RowButton(if (isFavorite) "Remove from favorites" else "Add to favorites", onToggleFavorite)
        if (onToggleDefault != null) {
            RowButton(if (isDefault) "Unset default" else "Set default", onToggleDefault)
        }
    }
}

/** One movie: OK on the row plays it, the button beside it adds it to My List or removes it. */
@Composable
fun VodRow(
    movie: VodStream,
    isSaved: Boolean,
    onClick: () -> Unit,
    onToggleSaved: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TitleRow(movie.name, movie.streamIcon, Icons.Rounded.Movie, isSaved, onClick, onToggleSaved, modifier)
}

/** A movie or series row: its picture (or [icon]), its title and the My List button. */
@Composable
internal fun TitleRow(
    title: String,
    imageUrl: String?,
    icon: ImageVector,
    isSaved: Boolean,
    onClick: () -> Unit,
    onToggleSaved: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RowCard(onClick, Modifier.weight(1f)) {
            RowImage(imageUrl, icon)
            // The title has no maxLines, so a long title wraps and makes the row taller, while the
            // "Now:" line stays on one line.
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        RowButton(if (isSaved) "Remove from My List" else "Add to My List", onToggleSaved)
    }
}

/** A search history term as a round pill; OK on it runs [onClick]. */
@Composable
fun HistoryPill(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // RoundedCornerShape(50) is a percentage, so each corner's radius is half the height and the
    // ends are fully round. The border gets the same shape so it follows the pill.
    val shape = RoundedCornerShape(50)
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = CardDefaults.shape(shape),
        colors = appRowCardColors(),
        scale = appRowCardScale(),
        border = appCardBorder(shape),
        glow = appCardGlow(),
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** A result section's title with its count: "Movies" and "3 titles". */
@Composable
fun ResultSectionHeader(title: String, count: Int, unit: String) {
    // count and unit are joined with one space exactly as given: 3 and "titles" give "3 titles".
    // Choosing the unit's form is left to the caller.
    Row(
        modifier = Modifier.padding(top = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleLarge)
        Text("$count $unit", color = LocalAppColors.current.vividAccent, style = MaterialTheme.typography.labelMedium)
    }
}

/** A focusable row card, styled as CategoryListScreen's rows, laying out [content] in a row. */
@Composable
internal fun RowCard(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // The border is drawn with an 8dp rounded shape, while the card's own shape stays at the
    // CardDefaults default.
    Card(
        onClick = onClick,
        modifier = modifier,
        colors = appRowCardColors(),
        scale = appRowCardScale(),
        border = appCardBorder(RoundedCornerShape(8.dp)),
        glow = appCardGlow(),
    ) {
        // content goes straight into this Row, so a weight in a caller's content shares out the
        // card's width after its 16dp padding.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/** A focusable button with one [label]. */
@Composable
internal fun RowButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    RowCard(onClick, modifier) {
        Text(label, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelLarge)
    }
}

/** The picture at [url] when it loads, else [icon]. */
@Composable
private fun RowImage(url: String?, icon: ImageVector) {
    // When rememberUrlImage gives null, the icon is drawn at the same 40dp size as a picture, so
    // the row keeps its height either way.
    val image = rememberUrlImage(url)
    if (image != null) {
        Image(image, contentDescription = null, modifier = Modifier.size(40.dp))
    } else {
        Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
