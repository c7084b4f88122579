/*
 * Loads the live streams of the category in a Screen.Channels into a load state, logging any
 * exception and storing its message, or a fallback, as an error.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.MutableState

/** Fetches the channels of the currently open category and stores the result. */
suspend fun loadChannels(
    api: XtreamApi,
    currentScreen: Screen,
    channelsState: MutableState<LoadState<List<LiveChannel>>>,
) {
    // Callers must pass a Screen.Channels, since this cast sits outside the try.
    val category = (currentScreen as Screen.Channels).category
    channelsState.value =
        try {
            LoadState.Success(api.getLiveStreams(category.categoryId))
        } catch (e: Exception) {
            AppLog.log("Load channels failed (${category.categoryName}): ${e.javaClass.simpleName}: ${e.message}")
            LoadState.Error(e.message ?: "Unknown error")
        }
}
