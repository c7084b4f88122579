/*
 * Shows the Movies section header with the number of given results, labelled as titles.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.VodResultsHeader(vodResults: List<SearchResult.Vod>) {
    ResultSectionHeader("Movies", vodResults.size, "titles")
}
