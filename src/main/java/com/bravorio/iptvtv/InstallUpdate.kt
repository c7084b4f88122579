package com.bravorio.iptvtv

import android.content.Context

/**
 * Downloads the APK described by [update] and installs it. Any failure is logged to
 * [AppLog] and otherwise ignored.
 */
suspend fun installUpdate(checker: UpdateChecker, context: Context, update: UpdateInfo) {
    try {
        val file = checker.downloadApk(context, update)
        // Installation only runs if the download returned a file. Any exception from either step
        // is swallowed here.
        checker.installApk(context, file)
    } catch (e: Exception) {
        AppLog.log("Update install failed: ${e.javaClass.simpleName}: ${e.message}")
    }
}
