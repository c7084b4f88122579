package com.bravorio.iptvtv

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What the player screen needs to show and play an item. [loadDetails] gives a line of extra
 * information (what a live channel shows now) or null.
 */
data class PlayerParams(
    val title: String,
    val iconUrl: String?,
    val subtitle: String?,
    val streamUrl: String,
    val contentId: String,
    val isLive: Boolean,
    val loadDetails: suspend () -> String?,
)

/** Builds the player's parameters for this item, its URL from [api]. */
fun PlayableItem.toPlayerParams(api: XtreamApi, db: LiveChannelDatabase): PlayerParams = when (this) {
    is PlayableItem.Live -> PlayerParams(
        title = channel.name,
        iconUrl = channel.icon,
        subtitle = "Live",
        streamUrl = api.liveStreamUrl(channel.streamId),
        contentId = "live:${channel.streamId}",
        isLive = true,
        loadDetails = { withContext(Dispatchers.IO) { db.getCachedNowPlaying(channel.streamId)?.title } },
    )
    is PlayableItem.Vod -> PlayerParams(
        title = movie.name,
        iconUrl = movie.streamIcon,
        subtitle = null,
        streamUrl = api.movieUrl(movie),
        contentId = "vod:${movie.streamId}",
        isLive = false,
        loadDetails = { null },
    )
    is PlayableItem.Episode -> PlayerParams(
        title = seriesName,
        iconUrl = cover,
        subtitle = "S${episode.season} E${episode.episodeNum} · ${episode.title}",
        streamUrl = api.episodeUrl(episode),
        contentId = "episode:${episode.id}",
        isLive = false,
        loadDetails = { null },
    )
    is PlayableItem.Recording -> PlayerParams(
        title = file.name,
        iconUrl = null,
        subtitle = null,
        streamUrl = Uri.fromFile(file).toString(),
        contentId = "recording:${file.path}",
        isLive = false,
        loadDetails = { null },
    )
}
