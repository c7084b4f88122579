package com.bravorio.iptvtv

import android.content.Context

import androidx.compose.runtime.MutableState

import java.io.File

/**
 * Reloads the list of visible recordings into [recordingsState].
 */
internal class RecordingsReloader(
    private val context: Context,
    private val recordingsState: MutableState<List<File>>,
) {
    /**
     * Replaces the whole list with a fresh load rather than editing it.
     */
    operator fun invoke() {
        writeRecordings(recordingsState, loadVisibleRecordings(context))
    }
}
