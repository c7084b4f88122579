/*
 * Shows the Series section header with the number of given results, labelled as titles.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SeriesResultsHeader(seriesResults: List<SearchResult.Series>) {
    ResultSectionHeader("Series", seriesResults.size, "titles")
}
