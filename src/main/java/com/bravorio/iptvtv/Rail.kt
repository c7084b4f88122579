/*
 * Maps the rail's entries to screens and back, and draws the rail as a fixed 180dp column to the
 * left of the current screen. RailItem.toScreen picks the screen that a click opens.
 * Screen.toRailItem picks the entry to highlight for the screen being shown, so a channel list
 * still lights Categories and the player lights nothing. WithRail draws one RailEntry per enum
 * entry, then a spacer, then Close. RailEntry shows selection through its resting colours only.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bravorio.iptvtv.theme.LocalAppColors
import com.bravorio.iptvtv.theme.RailIcons
import com.bravorio.iptvtv.theme.appCardBorder
import com.bravorio.iptvtv.theme.appCardGlow
import com.bravorio.iptvtv.theme.appRowCardScale

/** The entries of the side rail, top to bottom. */
enum class RailItem(val label: String) {
    /**
     * Declaration order is drawing order, because WithRail walks RailItem.entries. The label is
     * both the shown text and part of the "rail:" test tag.
     */
    Favorites("Favorites"),
    Categories("Categories"),
    Search("Search"),
    MyList("My List"),
    Settings("Settings"),
    Help("Help"),
}

/**
 * My List opens Screen.MyVod. The when has no else branch, so adding a RailItem stops compiling
 * until it gets a screen here.
 */
fun RailItem.toScreen(): Screen = when (this) {
    RailItem.Favorites -> Screen.Favorites
    RailItem.Categories -> Screen.Categories
    RailItem.Search -> Screen.Search
    RailItem.MyList -> Screen.MyVod
    RailItem.Settings -> Screen.Settings
    RailItem.Help -> Screen.Help
}

/** The rail entry a screen belongs to; the player and a series' episodes belong to none. */
fun Screen.toRailItem(): RailItem? = when (this) {
    Screen.Favorites -> RailItem.Favorites
    // is matches every Channels value, whatever it holds, so every channel list keeps Categories
    // lit.
    Screen.Categories, is Screen.Channels -> RailItem.Categories
    Screen.Search -> RailItem.Search
    Screen.MyVod -> RailItem.MyList
    Screen.Settings -> RailItem.Settings
    Screen.Help -> RailItem.Help
    is Screen.NowPlaying, is Screen.SeriesEpisodes -> null
}

/**
 * Close is not a RailItem, so it takes its icon straight from RailIcons in WithRail.
 */
private fun RailItem.icon(): ImageVector = when (this) {
    RailItem.Favorites -> RailIcons.favorites
    RailItem.Categories -> RailIcons.categories
    RailItem.Search -> RailIcons.search
    RailItem.MyList -> RailIcons.myList
    RailItem.Settings -> RailIcons.settings
    RailItem.Help -> RailIcons.help
}

/**
 * A side rail of [RailItem] entries beside [content]. The [selected] entry is highlighted,
 * Settings carries a mark while [hasUpdate], and Close at the bottom calls [onClose].
 */
@Composable
fun WithRail(
    selected: RailItem?,
    onSelect: (RailItem) -> Unit,
    hasUpdate: Boolean,
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    Row(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(
            modifier = Modifier
                .width(180.dp)
                .fillMaxHeight()
                .background(LocalAppColors.current.surfaceContainerLow)
                .padding(vertical = 24.dp, horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // An entry is selected only when it equals selected, so a null selected lights none.
            // Only Settings can carry the mark, and only while hasUpdate is true.
            RailItem.entries.forEach { item ->
                RailEntry(
                    label = item.label,
                    icon = item.icon(),
                    isSelected = item == selected,
                    hasMark = item == RailItem.Settings && hasUpdate,
                    onClick = { onSelect(item) },
                )
            }
            // This weighted empty Box takes all the height left in the Column, which pushes Close
            // to the bottom of the rail.
            Box(Modifier.weight(1f))
            // Close is never selected or marked, and it calls onClose rather than onSelect. Its
            // test tag is "rail:Close".
            RailEntry(label = "Close", icon = RailIcons.close, isSelected = false, hasMark = false, onClick = onClose)
        }
        // weight(1f) gives the content all the width left after the rail.
        Box(Modifier.weight(1f).fillMaxHeight()) { content() }
    }
}

@Composable
private fun RailEntry(
    label: String,
    icon: ImageVector,
    isSelected: Boolean,
    hasMark: Boolean,
    onClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    val shape = RoundedCornerShape(8.dp)
    // Only the resting colours depend on isSelected: a selected entry gets selectedSurface and the
    // accent colour. The focused colours are the same for every entry, so a focused entry looks
    // alike whether or not it is selected.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().testTag("rail:$label"),
        shape = CardDefaults.shape(shape = shape),
        colors = CardDefaults.colors(
            containerColor = if (isSelected) colors.selectedSurface else colors.surfaceContainerLow,
            contentColor = if (isSelected) colors.vividAccent else MaterialTheme.colorScheme.onSurface,
            focusedContainerColor = colors.surfaceContainerHigh,
            focusedContentColor = MaterialTheme.colorScheme.onSurface,
        ),
        scale = appRowCardScale(),
        border = appCardBorder(shape),
        glow = appCardGlow(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description of its own; the label beside it names the entry.
            Icon(icon, contentDescription = null)
            Text(label, style = MaterialTheme.typography.titleSmall)
            if (hasMark) {
                // The update mark: a dot in the accent colour.
                Box(
                    Modifier
                        .size(8.dp)
                        .background(colors.vividAccent, CircleShape)
                        .semantics { contentDescription = "Update available" },
                )
            }
        }
    }
}
