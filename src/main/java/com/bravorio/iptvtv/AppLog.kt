/*
 * Writes each message to logcat at warning level and keeps the last 50 as timestamped entries,
 * newest at index 0. log and entries lock the same list, so a reader's copy is never half-trimmed.
 */
package com.bravorio.iptvtv

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's recent error lines, kept in memory (newest first, capped) so Settings can list them.
 * Every line also goes to logcat.
 */
object AppLog {

    /** One logged line; [label] is "HH:mm:ss message". */
    class Entry(val label: String)

    private const val TAG = "IptvTv"
    private const val MAX_ENTRIES = 50
    private val recent = mutableListOf<Entry>()

    /** A snapshot of the kept lines, newest first. */
    val entries: List<Entry>
        get() = synchronized(recent) { recent.toList() }

    fun log(message: String) {
        Log.w(TAG, message)
        // A new formatter is made on each call, so no formatter instance is shared between
        // threads.
        val time = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
        synchronized(recent) {
            recent.add(0, Entry("$time $message"))
            // The oldest lines fall off the end once the cap is reached.
            while (recent.size > MAX_ENTRIES) recent.removeAt(recent.size - 1)
        }
    }
}
