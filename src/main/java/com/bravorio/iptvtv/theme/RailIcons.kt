package com.bravorio.iptvtv.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.Category
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons of the side rail and of rows that open something further. */
internal object RailIcons {
    /** The "opens more" mark at the end of a row. */
    val chevronRight: ImageVector = Icons.Rounded.ChevronRight

    val favorites: ImageVector = Icons.Rounded.Favorite

    val categories: ImageVector = Icons.Rounded.Category

    val search: ImageVector = Icons.Rounded.Search

    val myList: ImageVector = Icons.Rounded.VideoLibrary

    val settings: ImageVector = Icons.Rounded.Settings

    val help: ImageVector = Icons.AutoMirrored.Rounded.HelpOutline

    val close: ImageVector = Icons.Rounded.Close
}
