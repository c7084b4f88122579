/*
 * Finds the "Recordings" folder on the first mounted removable volume, then lists or deletes the
 * .ts files in it. Each call looks the volume up again through driveDirectory and caches nothing.
 * So a drive pulled out between calls gives null or an empty list.
 */
package com.bravorio.iptvtv

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import java.io.File

/**
 * Where recordings live: the "Recordings" folder on the USB drive, which is the first mounted
 * removable storage volume.
 */
object RecordingStorage {

    fun isDriveAvailable(context: Context): Boolean = driveDirectory(context) != null

    /** The drive's recordings folder, created when missing; null without a drive. */
    fun recordingsDir(context: Context): File? =
        driveDirectory(context)?.let { File(it, "Recordings") }?.takeIf { it.isDirectory || it.mkdirs() }

    /** The recordings (.ts files) on the drive, newest first; empty without a drive. */
    fun listRecordings(context: Context): List<File> =
        recordingsDir(context)
            ?.listFiles { file -> file.isFile && file.name.endsWith(".ts") }
            ?.sortedByDescending { it.lastModified() }
            .orEmpty()

    fun deleteRecording(file: File): Boolean = file.delete()

    private fun driveDirectory(context: Context): File? {
        // A volume's directory is only known from Android 11 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val storage = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        // The first removable volume in storageVolumes order whose state is exactly MEDIA_MOUNTED
        // wins. A drive mounted read-only reports a different state and is skipped.
        return storage.storageVolumes
            .firstOrNull { it.isRemovable && it.state == Environment.MEDIA_MOUNTED }
            ?.directory
    }
}
