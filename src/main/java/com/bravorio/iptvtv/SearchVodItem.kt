/*
 * Renders one movie search result as a VodRow, taking the movie by index and asking isMovieSaved
 * with its streamId for the saved mark. Play and save-toggle actions wrap their callbacks with the
 * item and are remembered per pair.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class SearchVodItem(
    private val items: List<SearchResult.Vod>,
    private val vodIsFirstSection: Boolean,
    private val firstResultFocus: FocusRequester,
    private val isMovieSaved: (Int) -> Boolean,
    private val onPlayVod: (VodStream) -> Unit,
    private val onToggleMovieSaved: (VodStream) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Only index 0 gets firstResultFocus, and only when the VOD section comes first.
        VodRow(
            item.movie,
            isMovieSaved(item.movie.streamId),
            remember(onPlayVod, item) { PlayVodAction(onPlayVod, item) },
            remember(onToggleMovieSaved, item) { ToggleMovieSavedAction(onToggleMovieSaved, item) },
            modifier = if (vodIsFirstSection && index == 0) Modifier.focusRequester(firstResultFocus) else Modifier,
        )
    }
}
