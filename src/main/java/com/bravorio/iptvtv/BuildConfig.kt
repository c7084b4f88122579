/*
 * Holds fixed build values: the app's version name and the repository the update check reads.
 */
package com.bravorio.iptvtv

/** Build constants read by the update check. VERSION_NAME matches SettingsScreen's appVersion default. */
object BuildConfig {
    const val VERSION_NAME = "0.9"

    /** owner/name of the repository whose latest release the update check reads. */
    const val GITHUB_REPO = "example/tv-player"
}
