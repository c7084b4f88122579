package com.bravorio.iptvtv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/**
 * Renders the category list. Reads the categories from state, and opens the selected
 * category when the user picks one.
 */
@Composable
fun CategoryListContent(
    categoriesState: MutableState<LoadState<List<LiveCategory>>>,
    screenState: MutableState<Screen>,
) {
    val categories by categoriesState
    // The callback is remembered without keys, so CategoryListScreen gets the same instance on
    // every recomposition.
    CategoryListScreen(
        state = categories,
        onSelectCategory = remember { { category: LiveCategory -> screenState.value = Screen.Channels(category) } },
    )
}
