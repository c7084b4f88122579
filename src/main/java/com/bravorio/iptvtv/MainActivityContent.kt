/*
 * Builds the app's root UI: it creates the stores and shared state once, picks a start screen,
 * then renders whichever Screen screenState holds, mostly inside WithRail. Navigation is a write
 * to screenState, made by the rail, by the callbacks built here and by the content functions that
 * receive screenState. Favourite channels, the default channel and VOD favourites live in state
 * that the toggle callbacks update and persist through their stores. A destination's loading runs
 * in a LaunchedEffect inside its branch, keyed on credentials or the chosen item, while the EPG
 * refresh and update check run at the top level.
 */
package com.bravorio.iptvtv

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.bravorio.iptvtv.theme.IptvTvTheme
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

/** The app's compose entry point: [MainScreen] inside [IptvTvTheme]. */
@Composable
fun MainActivityContent() {
    IptvTvTheme {
        MainScreen()
    }
}

/**
 * Remembered stores and states are created on first composition and kept while MainScreen stays
 * composed; the lambdas read delegated state properties, so they see current values even when
 * remembered without keys.
 */
@Composable
private fun MainScreen() {
    val context = LocalContext.current
    // The local context must itself be the Activity, or this cast throws.
    val activity = context as Activity
    // One playback holder serves the whole screen; it goes to the player only for live items and
    // is released by onClose before the task is finished.
    val playbackHolder = remember { LivePlaybackHolder(context) }
    val onClose = remember(playbackHolder, activity) {
        {
            playbackHolder.release()
            activity.finishAndRemoveTask()
        }
    }
    val providerPrefs = remember { ProviderPrefs(context) }
    val favoritesStore = remember { FavoritesStore(context) }
    val channelDatabase = remember { LiveChannelDatabase(context) }
    val channelStore = remember { DefaultChannelStore(context) }
    val searchHistoryStore = remember { SearchHistoryStore(context) }
    val vodFavoritesStore = remember { VodFavoritesStore(context) }
    // Each store is read once here; later changes go to both the state and the store through the
    // callbacks below.
    val credentialsState = remember { mutableStateOf(providerPrefs.load()) }
    var credentials by credentialsState
    val channelsState = remember { mutableStateOf(favoritesStore.load()) }
    var channels by channelsState
    val selectedStreamIdState = remember { mutableStateOf(channelStore.defaultStreamId) }
    var selectedStreamId by selectedStreamIdState
    val searchHistoryState = remember { mutableStateOf(searchHistoryStore.load()) }
    val moviesState = remember { mutableStateOf(vodFavoritesStore.loadMovies()) }
    var movies by moviesState
    val seriesState = remember { mutableStateOf(vodFavoritesStore.loadSeries()) }
    var series by seriesState
    // Stays null unless the check reports an update, and every rail's hasUpdate is derived from
    // it.
    var updateInfo by remember { mutableStateOf<UpdateInfo?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the update check runs once while MainScreen stays composed.
    LaunchedEffect(Unit) {
        val checker = UpdateChecker()
        updateInfo = checker.checkForUpdate(BuildConfig.VERSION_NAME, BuildConfig.GITHUB_REPO)
    }
    val onUpdateClick = remember(scope, context) {
        {
            // Does nothing while no update is known; the install runs in the composition scope,
            // which is cancelled if MainScreen leaves the composition.
            updateInfo?.let { info ->
                val updateChecker = UpdateChecker()
                scope.launch {
                    installUpdate(updateChecker, context, info)
                }
            }
            // Forces the lambda's result to Unit; otherwise it would return the Job or null
            // produced by let.
            Unit
        }
    }
    // Kept here, not in the Search branch, so the query survives leaving and re-entering Search.
    val searchQueryState = remember { mutableStateOf("") }
    // Start on the default channel when it is still among the favorites.
    val screenState = remember {
        // Chosen once, since this remember has no keys. With favourites holding stream ids 10 and
        // 20 and default 20, the app opens playing 20 and Back returns to Favorites; with default
        // 30 it opens Favorites; incomplete credentials open Settings.
        mutableStateOf<Screen>(
            when {
                !credentials.isComplete -> Screen.Settings
                channels.any { it.streamId == selectedStreamId } -> {
                    val item = channels.first { it.streamId == selectedStreamId }
                    Screen.NowPlaying(PlayableItem.Live(item), Screen.Favorites)
                }
                else -> Screen.Favorites
            },
        )
    }
    var screen by screenState
    val isChannelSaved = remember {
        { streamId: Int ->
            channels.any { it.streamId == streamId }
        }
    }
    // The store returns the toggled list; if the removed channel was the default, the default is
    // cleared in state and store. Removing 20 while 20 is default leaves no default, while
    // removing 10 leaves 20 in place.
    val toggleChannel = remember(favoritesStore, channelStore) {
        { channel: LiveChannel ->
            channels = favoritesStore.toggle(channel, channels)
            if (selectedStreamId == channel.streamId &&
                channels.none { it.streamId == channel.streamId }
            ) {
                selectedStreamId = null
                channelStore.setDefault(null)
            }
            Unit
        }
    }
    // Shared by the favourites grid and the live player, which pass the pending recording minutes
    // through it.
    val guideBridge = remember { GuideRecordingBridge() }
    // Choosing the current default again clears it: with default 10, choosing 10 gives null and
    // choosing 20 gives 20; the result is persisted either way.
    val setDefaultChannel = remember(channelStore) {
        { channel: LiveChannel ->
            selectedStreamId = if (selectedStreamId == channel.streamId) null else channel.streamId
            channelStore.setDefault(selectedStreamId)
            Unit
        }
    }
    val isMovieSaved = remember {
        { streamId: Int ->
            movies.any { it.streamId == streamId }
        }
    }
    val isSeriesSaved = remember {
        { seriesId: Int ->
            series.any { it.seriesId == seriesId }
        }
    }
    val toggleMovie = remember(vodFavoritesStore) {
        { stream: VodStream ->
            movies = vodFavoritesStore.toggleMovie(stream, movies)
            Unit
        }
    }
    val toggleSeries = remember(vodFavoritesStore) {
        { seriesShow: SeriesShow ->
            series = vodFavoritesStore.toggleSeries(seriesShow, series)
            Unit
        }
    }
    // A rail selection replaces the screen with the one mapped from the rail item.
    val onRailItem = remember {
        { item: RailItem -> screen = item.toScreen() }
    }
    // Rebuilt when credentials change, which also rebuilds epgSync and so restarts the EPG effect
    // below.
    val api = remember(credentials) { XtreamApi(credentials) }
    val epgSync = remember(credentials) { EpgSync(api, channelDatabase) }
    // Guide windows by stream id, shown on Favorites and reloaded per stream from the player.
    val epgByStreamIdState = remember { mutableStateOf(emptyMap<Int, List<EpgProgram>>()) }
    // This reruns when favorites change or when credentials change, since epgSync is rebuilt per
    // credentials. The cached guide is shown first, then refreshed.
    LaunchedEffect(channels, epgSync) {
        runEpgRefresh(epgSync, channelsState, channelDatabase, epgByStreamIdState)
    }
    // Binding screen to current gives a stable value for smart casts and for the captures inside
    // each branch's lambdas.
    when (val current = screen) {
        Screen.Settings -> {
            // Incomplete credentials show Settings without the rail; a save persists the
            // credentials, which re-keys the credential-bound remembers and effects, and opens
            // Favorites.
            if (!credentials.isComplete) {
                SettingsScreen(
                    initial = credentials,
                    onSave = { creds ->
                        providerPrefs.save(creds)
                        credentials = creds
                        screen = Screen.Favorites
                    },
                    info = updateInfo,
                    onUpdate = onUpdateClick,
                )
            } else {
                WithRail(
                    selected = current.toRailItem(),
                    onSelect = onRailItem,
                    hasUpdate = updateInfo != null,
                    onClose = onClose,
                ) {
                    SettingsScreen(
                        initial = credentials,
                        onSave = { creds ->
                            providerPrefs.save(creds)
                            credentials = creds
                            screen = Screen.Favorites
                        },
                        info = updateInfo,
                        onUpdate = onUpdateClick,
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
                FavoritesScreenContent(
                    api, toggleChannel, setDefaultChannel, channelsState, epgByStreamIdState,
                    selectedStreamIdState, screenState, guideBridge,
                )
            }
        }
        Screen.Categories -> {
            // This branch keeps its own API and load state; they are forgotten when another screen
            // is shown, so every return to Categories loads again.
            val api = remember(credentials) { XtreamApi(credentials) }
            val state = remember(credentials) { mutableStateOf<LoadState<List<LiveCategory>>>(LoadState.Loading) }
            LaunchedEffect(credentials) {
                // Only IOException and JSONException become an Error here, while the retry path
                // through loadCategories turns any exception into one.
                state.value = LoadState.Loading
                state.value = try {
                    LoadState.Success(api.getLiveCategories())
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
                            onRetry = { scope.launch { state.value = LoadState.Loading; loadCategories(api, state) } },
                        )
                    }
                    is LoadState.Success -> {
                        CategoryListScreen(
                            state = categories,
                            onSelectCategory = { category ->
                                screen = Screen.Channels(category)
                            },
                        )
                    }
                }
            }
        }
        is Screen.Channels -> {
            val api = remember(credentials) { XtreamApi(credentials) }
            // Keyed on the category, so opening a different category starts from Loading.
            val state = remember(current.category) { mutableStateOf<LoadState<List<LiveChannel>>>(LoadState.Loading) }
            LaunchedEffect(current.category) {
                state.value = LoadState.Loading
                val category = current.category
                state.value = try {
                    LoadState.Success(api.getLiveStreams(category.categoryId))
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
                // This local name shadows the top-level favourites channelsState within the
                // branch.
                when (val channelsState = state.value) {
                    LoadState.Loading -> {
                        LoadingPanel(
                            message = "Loading ${current.category.categoryName}",
                        )
                    }
                    is LoadState.Error -> {
                        ErrorPanel(
                            message = channelsState.message,
                            onRetry = { scope.launch { state.value = LoadState.Loading; loadChannels(api, current, state) } },
                        )
                    }
                    is LoadState.Success -> {
                        // Selecting a channel plays it with returnTo set to this Channels screen,
                        // so Back from the player returns to the same category list.
                        ChannelListScreen(
                            categoryName = current.category.categoryName,
                            channels = channelsState,
                            isFavorite = isChannelSaved,
                            onChannelSelected = { channel ->
                                screen = Screen.NowPlaying(
                                    item = PlayableItem.Live(channel),
                                    returnTo = screen,
                                )
                            },
                            onToggleFavorite = toggleChannel,
                            onBack = { screen = Screen.Categories },
                        )
                    }
                }
            }
        }
        Screen.Search -> {
            val api = remember(credentials) { XtreamApi(credentials) }
            val state = remember(credentials) {
                mutableStateOf<LoadState<Unit>>(LoadState.Loading)
            }
            // Progress counts of the index sync, reset to zero on a credential change and updated
            // by the sync callback.
            val syncedLiveCount = remember(credentials) { mutableStateOf(0) }
            val syncedVodCount = remember(credentials) { mutableStateOf(0) }
            val syncedSeriesCount = remember(credentials) { mutableStateOf(0) }
            val accountInfo = remember(credentials) { mutableStateOf<AccountInfo?>(null) }
            // Account info stays null until fetched and remains null if either caught exception
            // occurs.
            LaunchedEffect(credentials) {
                accountInfo.value = try {
                    api.getAccountInfo()
                } catch (error: IOException) {
                    null
                } catch (error: JSONException) {
                    null
                }
            }
            // Runs separately from the account request; Success means the VOD index sync finished,
            // and a failure keeps the exception's message.
            LaunchedEffect(credentials) {
                state.value = LoadState.Loading
                state.value = try {
                    channelDatabase.syncVodIndex(api) { liveCount, vodCount, seriesCount ->
                        syncedLiveCount.value = liveCount
                        syncedVodCount.value = vodCount
                        syncedSeriesCount.value = seriesCount
                    }
                    LoadState.Success(Unit)
                } catch (error: IOException) {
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
                // SearchScreenContent returns a function, which is invoked at once inside the rail
                // content.
                SearchScreenContent(
                    searchHistoryStore, isChannelSaved, isMovieSaved, isSeriesSaved, toggleChannel, toggleMovie,
                    toggleSeries, setDefaultChannel, searchQueryState, state, syncedLiveCount, syncedVodCount, syncedSeriesCount,
                    accountInfo, searchHistoryState, channelDatabase, screenState, selectedStreamIdState,
                )()
            }
        }
        Screen.MyVod -> {
            // Listed synchronously so the first frame has data, then listed again when the effect
            // launches on entering this branch.
            val recordings = remember { mutableStateOf(loadVisibleRecordings(context)) }
            LaunchedEffect(current) {
                recordings.value = loadVisibleRecordings(context)
            }
            WithRail(
                selected = current.toRailItem(),
                onSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onClose = onClose,
            ) {
                // MyVodContent likewise returns a function that is invoked here.
                MyVodContent(toggleMovie, toggleSeries, context, moviesState, seriesState, recordings, screenState)()
            }
        }
        is Screen.SeriesEpisodes -> {
            val api = remember(credentials) { XtreamApi(credentials) }
            // Keyed on the series, so another series starts from Loading.
            val state = remember(current.series) { mutableStateOf<LoadState<SeriesDetails>>(LoadState.Loading) }
            LaunchedEffect(current.series) {
                loadSeriesEpisodes(api, current, channelDatabase, state)
            }
            // Back goes to the screen that opened the series, and the rail is given no selected
            // item.
            BackHandler { screen = current.returnTo }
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
                            onRetry = { scope.launch { loadSeriesEpisodes(api, current, channelDatabase, state) } },
                        )
                    }
                    is LoadState.Success -> {
                        SeriesEpisodesContent(current, state, screenState)
                    }
                }
            }
        }
        is Screen.NowPlaying -> {
            // Player parameters are rebuilt when the item changes, as happens when stepping
            // channels.
            val playerApi = remember(credentials) { XtreamApi(credentials) }
            val item = current.item
            val params = remember(item) { item.toPlayerParams(playerApi, channelDatabase) }
            BackHandler { screen = current.returnTo }
            // Position of a live item among the favourites; -1 for VOD items or non-favourites,
            // which turns channel stepping off.
            val channelIndex = if (item is PlayableItem.Live) {
                channels.indexOfFirst { it.streamId == item.channel.streamId }
            } else {
                -1
            }
            // The holder and guide bridge go to the player only for live items; the reduced layout
            // with the favourites guide shows only for a live item in ReducedWithGuide mode, which
            // onGuide switches to.
            PlayerScreen(
                title = params.title,
                iconUrl = params.iconUrl,
                subtitle = params.subtitle,
                streamUrl = params.streamUrl,
                contentId = params.contentId,
                isLive = params.isLive,
                channelDatabase = channelDatabase,
                refreshGuide = {
                    // Only the playing channel is synced, not the whole favorites list. When that
                    // fetched the guide of a favorite, its window in the guide is reloaded.
                    if (refreshLiveEpgIfStale(item, epgSync) && item is PlayableItem.Live &&
                        channelsState.value.any { it.streamId == item.channel.streamId }
                    ) {
                        val streamId = item.channel.streamId
                        // The stored window is read on the IO dispatcher to keep the database off
                        // the main thread.
                        val window = withContext(Dispatchers.IO) { channelDatabase.getCachedEpgWindow(streamId) }
                        // Adding to the map builds a new one and assigns it, so the state changes
                        // and the guide recomposes with this stream's entry replaced.
                        epgByStreamIdState.value += streamId to window
                    }
                },
                loadDetails = params.loadDetails,
                onRailSelect = onRailItem,
                hasUpdate = updateInfo != null,
                onPlayChannel = { step ->
                    // Steps through the favorites, wrapping around at both ends.
                    if (params.isLive && channels.isNotEmpty() && channelIndex >= 0) {
                        // Adding the size keeps a negative step non-negative before the modulo:
                        // with 5 favourites, index 0 and step -1 give (0 - 1 + 5) % 5 = 4, and
                        // index 4 with step 1 gives 0.
                        val nextIndex = (channelIndex + step + channels.size) % channels.size
                        // The new NowPlaying keeps the original returnTo, so Back after stepping
                        // still leads where playback was opened from.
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
                    FavoritesLiveContent(
                        item, api, toggleChannel, setDefaultChannel, guideBridge, current, channelsState,
                        epgByStreamIdState, selectedStreamIdState, screenState,
                    )()
                },
                onClose = onClose,
            )
        }
    }
}

// Recordings are only listed while recording is enabled.
fun loadVisibleRecordings(context: Context): List<File> =
    if (RecordingPrefs.isEnabled(context)) RecordingStorage.listRecordings(context) else emptyList()
