/*
 * Holds every argument of one search-screen call, including the changed, changed1 and defaults
 * bitmasks, and serves as a restart callback taking a Composer and an Int. Each invocation
 * forwards the stored values, followed by the composer and flags it receives, to
 * restartSearchScreen. The callbacks are kept with star-projected function types, so their
 * argument types are not checked in this class.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.Composer

// Recomposes the search screen with the arguments it was first called with.
private class SearchScreenRestart(
    val query: String,
    val onQueryChange: kotlin.jvm.functions.Function1<*, *>,
    val loadState: LoadState<*>,
    val liveCount: Int,
    val vodCount: Int,
    val seriesCount: Int,
    val liveLoadedAt: Long?,
    val vodLoadedAt: Long?,
    val liveChannels: List<*>,
    val onSearch: kotlin.jvm.functions.Function2<*, *, *>,
    val getCachedNowPlaying: kotlin.jvm.functions.Function1<*, *>,
    val onBack: kotlin.jvm.functions.Function0<*>,
    val onPlayLive: kotlin.jvm.functions.Function1<*, *>,
    val onToggleFavorite: kotlin.jvm.functions.Function1<*, *>,
    val onSetDefault: kotlin.jvm.functions.Function1<*, *>,
    val onPlayVod: kotlin.jvm.functions.Function1<*, *>,
    val onToggleMovieSaved: kotlin.jvm.functions.Function1<*, *>,
    val onOpenEpisodes: kotlin.jvm.functions.Function1<*, *>,
    val onToggleSeriesSaved: kotlin.jvm.functions.Function1<*, *>,
    val onRecentSearchClick: kotlin.jvm.functions.Function1<*, *>,
    val onCategoryChange: kotlin.jvm.functions.Function1<*, *>,
    val defaultChannelId: Int?,
    val onFocusChange: kotlin.jvm.functions.Function1<*, *>,
    val onNavigate: kotlin.jvm.functions.Function1<*, *>,
    val changed: Int,
    val changed1: Int,
    val defaults: Int,
) : kotlin.jvm.functions.Function2<Composer?, Int, kotlin.Unit> {
    /**
     * The argument order must match restartSearchScreen's parameters exactly. Many of the fields
     * share the same erased function type, so swapping two of them would still compile. The
     * composer and changedFlags come last and are supplied by whoever triggers the restart.
     */
    override fun invoke(composer: Composer?, changedFlags: Int): kotlin.Unit = restartSearchScreen(
        query,
        onQueryChange,
        loadState,
        liveCount,
        vodCount,
        seriesCount,
        liveLoadedAt,
        vodLoadedAt,
        liveChannels,
        onSearch,
        getCachedNowPlaying,
        onBack,
        onPlayLive,
        onToggleFavorite,
        onSetDefault,
        onPlayVod,
        onToggleMovieSaved,
        onOpenEpisodes,
        onToggleSeriesSaved,
        onRecentSearchClick,
        onCategoryChange,
        defaultChannelId,
        onFocusChange,
        onNavigate,
        changed,
        changed1,
        defaults,
        composer,
        changedFlags,
    )
}
