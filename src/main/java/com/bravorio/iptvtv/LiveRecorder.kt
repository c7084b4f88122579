/*
 * Runs at most one recording: a coroutine that copies an HTTP stream into a file until the time
 * limit, the end of the stream, an I/O error or a cancel. The job field lets the copy's finally
 * block tell whether it is still the current recording, and only then does it clear the field and
 * call onEnd. stopRecording pairs stop with clearing the player's flag.
 */
package com.bravorio.iptvtv

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Records a live stream by copying its bytes, as the provider sends them, into a `.ts` file in
 * the recordings folder on the drive. One recording at a time; [stop] may be called any number
 * of times.
 */
class LiveRecorder {
    private var job: Job? = null

    /**
     * Starts copying [url] into `<name>_<yyyyMMdd-HHmm>.ts` for [minutes]. [onEnd] runs on
     * [scope]'s thread when the copy ends by itself (duration over, stream ended or failed), not
     * after [stop]. Returns false, with nothing started, when there is no recordings folder.
     */
    fun start(context: Context, scope: CoroutineScope, name: String, url: String, minutes: Int, onEnd: () -> Unit): Boolean {
        val dir = RecordingStorage.recordingsDir(context) ?: return false.also { AppLog.log("Recording failed: no drive") }
        val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
        // Characters that file systems refuse in a name become underscores.
        val file = File(dir, "${name.replace(Regex("[\\\\/:*?\"<>|]"), "_")}_$stamp.ts")
        // Cancelling first sets job to null, so the old copy's finally no longer sees itself as
        // current and skips its onEnd.
        stop()
        job = scope.launch {
            val self = coroutineContext.job
            try {
                // Minutes become milliseconds, so 30 gives 1,800,000. withTimeoutOrNull returns
                // null on timeout instead of throwing, so the end of the duration counts as a
                // normal end.
                withContext(Dispatchers.IO) { withTimeoutOrNull(minutes * 60_000L) { copy(url, file) } }
            } catch (e: IOException) {
                // Only I/O failures are logged here, including the 15-second connect or read
                // timeout. Cancellation passes through, and finally runs in every case.
                AppLog.log("Recording failed: ${e.message}")
            } finally {
                // A stopped or replaced recording has already been accounted for.
                if (job === self) {
                    // job is cleared before onEnd runs, so a start called from onEnd keeps its new
                    // job.
                    job = null
                    onEnd()
                }
            }
        }
        AppLog.log("Recording ${file.name} for $minutes min")
        return true
    }

    /** Stops the running recording, if any; the file keeps what was copied so far. */
    fun stop() {
        // cancel only asks the copy to stop. A read already under way can still finish and be
        // written before the loop checks again.
        job?.cancel()
        job = null
    }

    private suspend fun copy(url: String, file: File) {
        val connection = URL(url).openConnection().apply {
            connectTimeout = 15_000
            readTimeout = 15_000
        }
        connection.getInputStream().use { input ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    // Cancellation (stop or the duration's end) is seen between reads.
                    currentCoroutineContext().ensureActive()
                    val count = input.read(buffer)
                    // read returns -1 at the end of the stream.
                    if (count < 0) break
                    output.write(buffer, 0, count)
                }
            }
        }
    }
}

/** Stops [recorder] and marks the player as not recording. */
fun stopRecording(recorder: LiveRecorder, isRecording: MutableState<Boolean>) {
    // stop never leads to onEnd, so the flag has to be cleared here.
    recorder.stop()
    isRecording.value = false
}
