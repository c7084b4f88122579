package com.bravorio.iptvtv

import androidx.compose.runtime.MutableState

/** Fetches all live categories and stores the result as a success or an error. */
suspend fun loadCategories(
    api: XtreamApi,
    categoriesState: MutableState<LoadState<List<LiveCategory>>>,
) {
    categoriesState.value =
        try {
            LoadState.Success(api.getLiveCategories())
        } catch (e: Exception) {
            AppLog.log("Load categories failed: ${e.javaClass.simpleName}: ${e.message}")
            // A null exception message falls back to "Unknown error", so Error always carries
            // text.
            LoadState.Error(e.message ?: "Unknown error")
        }
}
