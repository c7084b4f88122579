/*
 * Plain data types passed between the provider API, the local cache and the screens. LoadState and
 * PlayableItem are sealed, so a when over them covers every case without an else.
 */
package com.bravorio.iptvtv

import java.io.File

/** A live-TV category of the provider. */
data class LiveCategory(val categoryId: String, val categoryName: String)

/** A live channel; [icon] is the provider's logo URL, if any. */
data class LiveChannel(val streamId: Int, val name: String, val icon: String?)

/** A movie of the provider's VOD catalogue; [containerExtension] is the file type of its stream. */
data class VodStream(
    val streamId: Int,
    val name: String,
    val streamIcon: String?,
    val containerExtension: String = "mp4",
)

/** A series of the provider's catalogue; [cover] is its poster URL, if any. */
data class SeriesShow(val seriesId: Int, val name: String, val cover: String?)

/** One episode of a series; [id] is the stream id of its file. */
data class SeriesEpisode(
    val id: Int,
    val title: String,
    val season: Int,
    val episodeNum: Int,
    val containerExtension: String,
)

/** A series' episodes by season number, seasons in ascending order. */
data class SeriesDetails(val seasons: Map<Int, List<SeriesEpisode>>)

/** One programme of a channel's guide; times are epoch seconds. */
data class EpgProgram(
    val title: String,
    val description: String,
    val startEpoch: Long,
    val endEpoch: Long,
)

/** What a channel shows now, from the cached guide. */
data class NowPlayingInfo(val title: String)

/** The provider account's dates in epoch seconds; null when the provider gives none. */
data class AccountInfo(val createdAtEpochSeconds: Long?, val expDateEpochSeconds: Long?)

/** The provider's address and login. */
data class ProviderCredentials(val serverUrl: String, val username: String, val password: String) {
    /** True when no field is blank. */
    val isComplete: Boolean
        get() = serverUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank()
}

/** A newer release than the running version, with its APK's download URL. */
data class UpdateInfo(val versionName: String, val title: String, val apkUrl: String)

/** The state of a load: still running, done with [data], or failed with [message]. */
sealed class LoadState<out T> {
    /**
     * Typed as LoadState<Nothing>, and the out variance lets it stand for any LoadState<T>.
     */
    data object Loading : LoadState<Nothing>()
    /**
     * Holds the loaded value, which data class equality compares.
     */
    data class Success<T>(val data: T) : LoadState<T>()
    /**
     * Also LoadState<Nothing>, so an error carries only its message, whatever T is.
     */
    data class Error(val message: String) : LoadState<Nothing>()
}

/** Something the player can play. */
sealed class PlayableItem {
    /**
     * toPlayerParams maps each case to a stream URL and a contentId prefix: live, vod, episode or
     * recording.
     */
    data class Live(val channel: LiveChannel) : PlayableItem()
    data class Vod(val movie: VodStream) : PlayableItem()
    /**
     * seriesName and cover come along because an episode has neither, and the player shows them as
     * its title and icon.
     */
    data class Episode(val episode: SeriesEpisode, val seriesName: String, val cover: String?) : PlayableItem()
    /**
     * A file on the drive, played through its file URI and titled with the file name.
     */
    data class Recording(val file: File) : PlayableItem()
}
