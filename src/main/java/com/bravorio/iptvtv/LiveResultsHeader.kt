/*
 * Shows the Live TV section header with the number of given results, labelled as channels.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LiveResultsHeader(liveResults: List<SearchResult.Live>) {
    ResultSectionHeader("Live TV", liveResults.size, "channels")
}
