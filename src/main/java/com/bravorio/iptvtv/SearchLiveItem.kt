/*
 * Renders one live-channel search result as a ChannelRow, taking the channel by index and filling
 * favorite, default and now-playing state from the constructor's lookups and the shared map. Each
 * action wraps its callback with the item and is remembered until either one changes.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class SearchLiveItem(
    private val items: List<SearchResult.Live>,
    private val liveIsFirstSection: Boolean,
    private val firstResultFocus: FocusRequester,
    private val isFavorite: (Int) -> Boolean,
    private val defaultStreamId: Int?,
    private val onPlayLive: (LiveChannel) -> Unit,
    private val onToggleFavorite: (LiveChannel) -> Unit,
    private val onSetDefault: (LiveChannel) -> Unit,
    private val nowPlaying: MutableState<Map<Int, NowPlayingInfo>>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading nowPlaying.value here makes rows recompose when the map changes; a streamId
        // absent from the map yields a null subtitle. A null defaultStreamId marks no row as
        // default, and firstResultFocus goes only to index 0 when live is the first section.
        ChannelRow(
            item.channel,
            isFavorite(item.channel.streamId),
            remember(onPlayLive, item) { PlayLiveChannelAction(onPlayLive, item) },
            remember(onToggleFavorite, item) { ToggleFavoriteAction(onToggleFavorite, item) },
            nowPlaying.value[item.channel.streamId]?.let { "Now: ${TitleFormat.clean(it.title)}" },
            modifier = if (liveIsFirstSection && index == 0) Modifier.focusRequester(firstResultFocus) else Modifier,
            isDefault = defaultStreamId != null && defaultStreamId == item.channel.streamId,
            onToggleDefault = remember(onSetDefault, item) { SetDefaultChannelAction(onSetDefault, item) },
        ) { }
    }
}
