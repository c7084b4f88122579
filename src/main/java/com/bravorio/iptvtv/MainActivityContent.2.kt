package com.bravorio.iptvtv

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import org.json.JSONException

@Composable
private fun MainActivityContent() {
    val context = LocalContext.current
    val activity = context as Activity
    @Suppress("DEPRECATION")
    val playbackHolder = remember { LivePlaybackHolder(context) }
    @Suppress("DEPRECATION")
    val onClose = remember(playbackHolder, activity) {
        {
            // Playback is released before the task is finished and removed, so the shared player
            // does not outlive the screen.
            playbackHolder.release()
            activity.finishAndRemoveTask()
        }
    }
    @Suppress("DEPRECATION")
    val providerPrefs = remember { ProviderPrefs(context) }
    @Suppress("DEPRECATION")
    val favoritesStore = remember { FavoritesStore(context) }
    @Suppress("DEPRECATION")
    val channelDatabase = remember { LiveChannelDatabase(context) }
    @Suppress("DEPRECATION")
    val channelStore = remember { DefaultChannelStore(context) }
    @Suppress("DEPRECATION")
    val searchHistoryStore = remember { SearchHistoryStore(context) }
    @Suppress("DEPRECATION")
    val vodFavoritesStore = remember { VodFavoritesStore(context) }
    @Suppress("DEPRECATION")
    var credentials by remember { mutableStateOf(providerPrefs.load()) }
    @Suppress("DEPRECATION")
    var channels by remember { mutableStateOf(favoritesStore.load()) }
    @Suppress("DEPRECATION")
    var selectedStreamId by remember { mutableStateOf(channelStore.defaultStreamId) }
    @Suppress("DEPRECATION")
    var searchHistory by remember { mutableStateOf(searchHistoryStore.load()) }
    @Suppress("DEPRECATION")
    var movies by remember { mutableStateOf(vodFavoritesStore.loadMovies()) }
    @Suppress("DEPRECATION")
    var series by remember { mutableStateOf(vodFavoritesStore.loadSeries()) }
    @Suppress("DEPRECATION")
    var updateInfo by remember { mutableStateOf<UpdateInfo?>(null) }
    @Suppress("DEPRECATION")
    val scope = rememberCoroutineScope()
    // The update check runs once while this content stays composed. A null result means no update,
    // and the rail then shows none.
    LaunchedEffect(Unit) {
        val checker = UpdateChecker()
        updateInfo = checker.checkForUpdate(BuildConfig.VERSION_NAME, BuildConfig.GITHUB_REPO)
    }
    @Suppress("DEPRECATION")
    val onUpdateClick = remember(scope, context) {
        {
            // A click before any update has been found does nothing. updateInfo is read through
            // its delegate, so the remember keys do not need to include it.
            updateInfo?.let { info ->
                val updateChecker = UpdateChecker()
                scope.launch {
                    updateChecker.downloadAndInstall(context, info.apkUrl)
                }
            }
            // The trailing Unit fixes the lambda type to () -> Unit, because let would otherwise
            // return the launched Job or null.
            Unit
        }
    }
    // This is kept outside the Search branch, so the typed term survives leaving Search and coming
    // back.
    @Suppress("DEPRECATION")
    var searchQuery by remember { mutableStateOf("") }
    // Start on the default channel when it is still among the favorites.
    @Suppress("DEPRECATION")
    var screen by remember {
        mutableStateOf(
            when {
                // Incomplete credentials take priority, so a saved default channel is never opened
                // before Settings has been completed.
                !credentials.isComplete -> Screen.Settings
                channels.any { it.streamId == selectedStreamId } -> {
                    val item = channels.first { it.streamId == selectedStreamId }
                    Screen.NowPlaying(PlayableItem.Live(item), Screen.Favorites)
                }
                else -> Screen.Favorites
            },
        )
    }
    // No remember keys are needed. The lambda reads channels through its state delegate on every
    // call, so it always sees the latest favorites. The same holds for the other remembered
    // lambdas that read state.
    @Suppress("DEPRECATION")
    val isChannelSaved = remember {
        { streamId: Int ->
            channels.any { it.streamId == streamId }
        }
    }
    @Suppress("DEPRECATION")
    val toggleChannel = remember(favoritesStore, channelStore) {
        { channel: LiveChannel ->
            channels = favoritesStore.toggle(channel, channels)
            // Removing the default channel from favorites also clears the default in state and in
            // the store. Otherwise the next start would look for a default that is not among the
            // favorites.
            if (selectedStreamId == channel.streamId &&
                channels.none { it.streamId == channel.streamId }
            ) {
                selectedStreamId = null
                channelStore.setDefault(null)
            }
            // The trailing Unit makes the lambda return Unit, since the if statement is not an
            // expression here.
            Unit
        }
    }
    @Suppress("DEPRECATION")
    val guideBridge = remember { GuideRecordingBridge() }
    @Suppress("DEPRECATION")
    val setDefaultChannel = remember(channelStore) {
        { channel: LiveChannel ->
            selectedStreamId = if (selectedStreamId == channel.streamId) null else channel.streamId
            channelStore.setDefault(selectedStreamId)
            Unit
        }
    }
    @Suppress("DEPRECATION")
    val isMovieSaved = remember {
        { streamId: Int ->
            movies.any { it.streamId == streamId }
        }
    }
    @Suppress("DEPRECATION")
    val isSeriesSaved = remember {
        { seriesId: Int ->
            series.any { it.seriesId == seriesId }
        }
    }
    @Suppress("DEPRECATION")
    val toggleMovie = remember(vodFavoritesStore) {
        { stream: VodStream ->
            movies = vodFavoritesStore.toggleMovie(stream, movies)
            Unit
        }
    }
    @Suppress("DEPRECATION")
    val toggleSeries = remember(vodFavoritesStore) {
        { seriesShow: SeriesShow ->
            series = vodFavoritesStore.toggleSeries(seriesShow, series)
            Unit
        }
    }
    @Suppress("DEPRECATION")
    val onRailItem = remember {
        { item: RailItem -> screen = item.toScreen() }
    }
    // The api and epgSync are rebuilt whenever credentials change. The new epgSync then retriggers
    // the guide sync below.
    @Suppress("DEPRECATION")
    val api = remember(credentials) { XtreamApi(credentials) }
    @Suppress("DEPRECATION")
    val epgSync = remember(credentials) { EpgSync(api, channelDatabase) }
    @Suppress("DEPRECATION")
    var epgByStreamId by remember { mutableStateOf(emptyMap<Int, List<EpgProgram>>()) }
    // This reruns when favorites change or when credentials change, since epgSync is rebuilt per
    // credentials. The sync must finish before the database is read, or the map would hold the
    // programs from before the sync.
    LaunchedEffect(channels, epgSync) {
        epgSync.syncFavorites(channels)
        epgByStreamId = channelDatabase.programsForChannels(channels)
    }
    when (val current = screen) {
        Screen.Settings -> {
            // With incomplete credentials, Settings is shown without the rail, so no other screen
            // can be reached until credentials are saved.
            if (!credentials.isComplete) {
                SettingsScreen(
                    credentials = credentials,
                    onSave = { creds ->
                        providerPrefs.save(creds)
                        credentials = creds
                        screen = Screen.Favorites
                    },
                    updateInfo = updateInfo,
                    onUpdateClick = onUpdateClick,
                )
            } else {
                WithRail(
                    selected = current.toRailItem(),
                    onSelect = onRailItem,
                    hasUpdate = updateInfo != null,
                    onClose = onClose,
                ) {
                    SettingsScreen(
                        credentials = credentials,
                        onSave = { creds ->
                            providerPrefs.save(creds)
                            credentials = creds
                            screen = Screen.Favorites
                        },
                        updateInfo = updateInfo,
                        onUpdateClick = onUpdateClick,
                    )
                }
            }
        }
        Screen.Help -> {
            WithRail(
                selected = current.toRailItem(),
                onSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onClose = onClose,
            ) { HelpScreen() }
        }
        Screen.Favorites -> {
            WithRail(
                selected = current.toRailItem(),
                onSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onClose = onClose,
            ) {
                EmbeddedEpgProvider(channels = channels, epgByStreamId = epgByStreamId) {
                    FavoritesScreen(
                        channels = channels,
                        onChannelSelect = { channel ->
                            screen = Screen.NowPlaying(
                                item = PlayableItem.Live(channel),
                                returnTo = Screen.Favorites,
                            )
                        },
                        onChannelToggle = toggleChannel,
                        onChannelDefault = setDefaultChannel,
                        onOpenCategories = { screen = Screen.Categories },
                        selectedChannelId = selectedStreamId,
                        showGuide = guideBridge.showGuide,
                        onToggleGuide = guideBridge.onToggleGuide,
                        onGuideDpadUp = guideBridge.onGuideDpadUp,
                    )
                }
            }
        }
        Screen.Categories -> {
            @Suppress("DEPRECATION")
            val api = remember(credentials) { XtreamApi(credentials) }
            @Suppress("DEPRECATION")
            val state = remember(credentials) { mutableStateOf<LoadState<List<LiveCategory>>>(LoadState.Loading) }
            LaunchedEffect(credentials) {
                // This resets to Loading so that a rerun for new credentials replaces an earlier
                // Error. Only IOException and JSONException become an Error, and any other
                // exception propagates.
                state.value = LoadState.Loading
                state.value = try {
                    LoadState.Value(api.liveCategories())
                } catch (error: IOException) {
                    LoadState.Error(error.message ?: "Could not load categories")
                } catch (error: JSONException) {
                    LoadState.Error(error.message ?: "Could not load categories")
                }
            }
            WithRail(
                selected = current.toRailItem(),
                onSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onClose = onClose,
            ) {
                when (val categories = state.value) {
                    LoadState.Loading -> {
                        LoadingPanel(
                            message = "Loading categories",
                        )
                    }
                    is LoadState.Error -> {
                        ErrorPanel(
                            message = categories.message,
                            onRetry = { screen = Screen.Categories },
                        )
                    }
                    is LoadState.Value -> {
                        CategoryListScreen(
                            categories = categories.value,
                            onCategorySelect = { category ->
                                screen = Screen.Channels(category)
                            },
                        )
                    }
                }
            }
        }
        is Screen.Channels -> {
            @Suppress("DEPRECATION")
            val api = remember(credentials) { XtreamApi(credentials) }
            @Suppress("DEPRECATION")
            val state = remember(current.category) { mutableStateOf<LoadState<List<LiveChannel>>>(LoadState.Loading) }
            LaunchedEffect(current.category) {
                state.value = LoadState.Loading
                val category = current.category
                state.value = try {
                    LoadState.Value(api.liveChannels(category.id, category.name))
                } catch (error: IOException) {
                    LoadState.Error(error.message ?: "Could not load channels")
                } catch (error: JSONException) {
                    LoadState.Error(error.message ?: "Could not load channels")
                }
            }
            WithRail(
                selected = current.toRailItem(),
                onSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onClose = onClose,
            ) {
                when (val channelsState = state.value) {
                    LoadState.Loading -> {
                        LoadingPanel(
                            message = "Loading ${current.category.name}",
                        )
                    }
                    is LoadState.Error -> {
                        ErrorPanel(
                            message = channelsState.message,
                            onRetry = { screen = current },
                        )
                    }
                    is LoadState.Value -> {
                        ChannelListScreen(
                            category = current.category,
                            channels = channelsState.value,
                            isFavorite = isChannelSaved,
                            onChannelSelect = { channel ->
                                screen = Screen.NowPlaying(
                                    item = PlayableItem.Live(channel),
                                    returnTo = screen,
                                )
                            },
                            onChannelToggle = toggleChannel,
                        )
                    }
                }
            }
        }
        Screen.Search -> {
            @Suppress("DEPRECATION")
            val api = remember(credentials) { XtreamApi(credentials) }
            @Suppress("DEPRECATION")
            val state = remember(credentials) {
                mutableStateOf<LoadState<Unit>>(LoadState.Loading)
            }
            @Suppress("DEPRECATION")
            val movieYear = remember(credentials) { mutableStateOf(0) }
            @Suppress("DEPRECATION")
            val seriesYear = remember(credentials) { mutableStateOf(0) }
            @Suppress("DEPRECATION")
            val episodeYear = remember(credentials) { mutableStateOf(0) }
            @Suppress("DEPRECATION")
            val accountInfo = remember(credentials) { mutableStateOf<AccountInfo?>(null) }
            // This is separate from the index sync. A failed account lookup only leaves
            // accountInfo null and never turns the search state into an error.
            LaunchedEffect(credentials) {
                accountInfo.value = try {
                    api.getAccountInfo()
                } catch (error: IOException) {
                    null
                } catch (error: JSONException) {
                    null
                }
            }
            LaunchedEffect(credentials) {
                state.value = LoadState.Loading
                state.value = try {
                    // The callback stores the three counts as it receives them, so the screen can
                    // show progress before the sync completes.
                    channelDatabase.syncVodIndex(api) { movieCount, seriesCount, episodeCount ->
                        movieYear.value = movieCount
                        seriesYear.value = seriesCount
                        episodeYear.value = episodeCount
                    }
                    LoadState.Value(Unit)
                } catch (error: IOException) {
                    // A failure without a message yields an error with an empty string.
                    LoadState.Error(error.message.orEmpty())
                } catch (error: JSONException) {
                    LoadState.Error(error.message.orEmpty())
                }
            }
            WithRail(
                selected = current.toRailItem(),
                onSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onClose = onClose,
            ) {
                // After a search, history is reloaded from the store rather than updated locally,
                // so the list matches exactly what the store kept.
                SearchScreen(
                    searchTerm = searchQuery,
                    onSearchTermChange = { query -> searchQuery = query },
                    loadState = @Suppress("DEPRECATION") state.value,
                    favoriteMovieYearCounts = @Suppress("DEPRECATION") movieYear.value,
                    favoriteSeriesYearCounts = @Suppress("DEPRECATION") seriesYear.value,
                    resultEpisodeYearCounts = @Suppress("DEPRECATION") episodeYear.value,
                    accountInfo = accountInfo.value,
                    searchHistory = searchHistory,
                    channelDatabase = channelDatabase,
                    isFavorite = isChannelSaved,
                    isFavoriteMovie = isMovieSaved,
                    isFavoriteSeries = isSeriesSaved,
                    selectedChannelId = selectedStreamId,
                    onSearchButtonPressed = { query ->
                        searchQuery = query
                        searchHistoryStore.addRecentQuery(query)
                        searchHistory = searchHistoryStore.load()
                    },
                    onMovieResultPressed = { movie ->
                        screen = Screen.NowPlaying(
                            item = PlayableItem.Movie(movie),
                            returnTo = current,
                        )
                    },
                    onSeriesResultPressed = { show ->
                        screen = Screen.SeriesEpisodes(show)
                    },
                    onChannelSelect = { channel ->
                        screen = Screen.NowPlaying(
                            item = PlayableItem.Live(channel),
                            returnTo = current,
                        )
                    },
                    onChannelToggle = toggleChannel,
                    onChannelDefault = setDefaultChannel,
                    onMovieToggle = toggleMovie,
                    onSeriesToggle = toggleSeries,
                )
            }
        }
        Screen.MyVod -> {
            // Recordings are only listed while recording is enabled.
            fun loadVisibleRecordings(context: Context): List<File> =
                if (RecordingPrefs.isEnabled(context)) RecordingStorage.listRecordings(context) else emptyList()

            @Suppress("DEPRECATION")
            val recordings = remember { mutableStateOf(loadVisibleRecordings(context)) }
            // Recordings are reloaded each time MyVod enters composition, reflecting the recording
            // setting at that moment.
            LaunchedEffect(current) {
                recordings.value = loadVisibleRecordings(context)
            }
            WithRail(
                selected = current.toRailItem(),
                onSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onClose = onClose,
            ) {
                MyVodScreen(
                    movies = movies,
                    series = series,
                    recordings = recordings.value,
                    onMovieSelect = { movie ->
                        screen = Screen.NowPlaying(
                            item = PlayableItem.Movie(movie),
                            returnTo = Screen.MyVod,
                        )
                    },
                    onSeriesSelect = { show -> screen = Screen.SeriesEpisodes(show) },
                    onRecordingSelect = { file ->
                        screen = Screen.NowPlaying(
                            item = PlayableItem.Recording(file),
                            returnTo = Screen.MyVod,
                        )
                    },
                    onMovieToggle = toggleMovie,
                    onSeriesToggle = toggleSeries,
                )
            }
        }
        is Screen.SeriesEpisodes -> {
            @Suppress("DEPRECATION")
            val api = remember(credentials) { XtreamApi(credentials) }
            @Suppress("DEPRECATION")
            val state = remember(current.series) { mutableStateOf<LoadState<SeriesDetails>>(LoadState.Loading) }
            LaunchedEffect(current.series) {
                state.value = try {
                    val streamUrl = api.seriesDetails(current.series.seriesId, false)
                    LoadState.Value(streamUrl)
                } catch (error: IOException) {
                    LoadState.Error(error.message ?: "Could not load series details")
                } catch (error: JSONException) {
                    LoadState.Error(error.message ?: "Could not load series details")
                }
            }
            WithRail(
                selected = null,
                onSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onClose = onClose,
            ) {
                when (val detailsState = state.value) {
                    LoadState.Loading -> {
                        LoadingPanel(
                            message = "Loading episodes",
                        )
                    }
                    is LoadState.Error -> {
                        ErrorPanel(
                            message = detailsState.message,
                            onRetry = { screen = current },
                        )
                    }
                    is LoadState.Value -> {
                        SeriesEpisodesScreen(
                            series = current.series,
                            details = detailsState.value,
                            onEpisodeSelect = { episode ->
                                screen = Screen.NowPlaying(
                                    item = PlayableItem.Episode(episode),
                                    returnTo = current,
                                )
                            },
                        )
                    }
                }
            }
        }
        is Screen.NowPlaying -> {
            @Suppress("DEPRECATION")
            val playerApi = remember(credentials) { XtreamApi(credentials) }
            val item = current.item
            // This is recomputed only when item changes. A credentials change alone keeps the
            // params built with the earlier playerApi.
            val params = remember(item) { item.toPlayerParams(playerApi, channelDatabase) }
            @Suppress("DEPRECATION")
            val channelIndex = if (item is PlayableItem.Live) {
                channels.indexOfFirst { it.streamId == item.channel.streamId }
            } else {
                -1
            }
            PlayerScreen(
                title = params.title,
                iconUrl = params.iconUrl,
                subtitle = params.subtitle,
                streamUrl = params.streamUrl,
                contentId = params.contentId,
                isLive = params.isLive,
                channelDatabase = channelDatabase,
                refreshGuide = {
                    if (item is PlayableItem.Live) {
                        // Only the playing channel is synced, not the whole favorites list.
                        epgSync.syncFavorites(listOf(item.channel))
                    }
                },
                loadDetails = params.loadDetails,
                onRailSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onPlayChannel = { step ->
                    // Steps through the favorites, wrapping around at both ends.
                    @Suppress("DEPRECATION")
                    if (params.isLive && channels.isNotEmpty() && channelIndex >= 0) {
                        // Adding channels.size keeps the sum non-negative for a step as low as
                        // -channels.size, so both ends wrap. With 5 favorites, index 0 and step -1
                        // give (0 - 1 + 5) % 5 = 4, and index 4 and step +1 give (4 + 1 + 5) % 5 =
                        // 0.
                        val nextIndex = (channelIndex + step + channels.size) % channels.size
                        @Suppress("DEPRECATION")
                        screen = Screen.NowPlaying(
                            item = PlayableItem.Live(channels[nextIndex]),
                            returnTo = current.returnTo,
                        )
                    }
                },
                playerHolder = if (params.isLive) playbackHolder else null,
                liveGuideBridge = if (params.isLive) guideBridge else null,
                onGuide = {
                    screen = Screen.NowPlaying(
                        item = item,
                        returnTo = current.returnTo,
                        viewMode = PlayerViewMode.ReducedWithGuide,
                    )
                },
                reducedWithGuide = current.viewMode == PlayerViewMode.ReducedWithGuide &&
                    item is PlayableItem.Live,
                guideContent = {
                    @Suppress("DEPRECATION")
                    EmbeddedEpgProvider(channels = channels, epgByStreamId = epgByStreamId) {
                        // This uses the api built at the top level, keyed on credentials, not
                        // playerApi.
                        NonRailScreens(
                            screen = current,
                            item = item,
                            api = api,
                            onPlay = { item, returnTo ->
                                screen = Screen.NowPlaying(item = item, returnTo = returnTo)
                            },
                            onChannelToggle = toggleChannel,
                            onChannelDefault = setDefaultChannel,
                            showGuide = guideBridge.showGuide,
                            onToggleGuide = guideBridge.onToggleGuide,
                            onGuideDpadUp = guideBridge.onGuideDpadUp,
                            channels = channels,
                            selectedChannelId = selectedStreamId,
                            onOpenCategories = { screen = Screen.Categories },
                        )
                    }
                },
                onClose = onClose,
            )
        }
    }
}
