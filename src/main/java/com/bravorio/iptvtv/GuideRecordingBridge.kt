/*
 * Compose state that the live player and the embedded guide both read and write; a write to any
 * field recomposes everything that reads it.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Shares recording between the live player and the guide beside it: the player says whether it
 * can record and whether it is recording; the guide's Record leaves the minutes to record in
 * [pendingMinutes] before it switches the player to the chosen channel.
 */
class GuideRecordingBridge {
    /**
     * Null means no request; the player sets it back to null as soon as it has read it.
     */
    var pendingMinutes by mutableStateOf<Int?>(null)
    var isAvailable by mutableStateOf(false)
    var isRecording by mutableStateOf(false)
}
