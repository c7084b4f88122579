/*
 * Draws one search-history entry as a clickable pill inside a lazy list, reading its text by index
 * from items.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class SearchHistoryItem(
    private val items: List<String>,
    private val onQueryChange: (String) -> Unit,
    private val firstHistoryFocus: FocusRequester,
    private val focusRequester: FocusRequester,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The click action is remembered per callback and text, so recomposition reuses it; only
        // index 0 carries firstHistoryFocus as a focus target.
        HistoryPill(
            text = item,
            onClick = remember(onQueryChange, item) { RequestFocusAndQuery(focusRequester, onQueryChange, item) },
            modifier = if (index == 0) Modifier.focusRequester(firstHistoryFocus) else Modifier,
        )
    }
}
