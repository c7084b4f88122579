package com.bravorio.iptvtv

// Channels without cached now-playing info are left out of the map.
internal fun nowPlayingByChannel(
    liveChannels: List<LiveChannel>,
    getCachedNowPlaying: (Int) -> NowPlayingInfo?,
): Map<Int, NowPlayingInfo> = liveChannels
    .mapNotNull { channel ->
        val nowPlaying = getCachedNowPlaying(channel.streamId) ?: return@mapNotNull null
        // If two channels share a streamId, toMap keeps the later channel's entry.
        channel.streamId to nowPlaying
    }
    .toMap()
