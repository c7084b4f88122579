/*
 * Plays a live channel on the shared player through PlayerContent, or any other item on its own
 * player through OwnPlayerContent. The player sits in a focusable box whose key handlers switch
 * channels, open the guide and drive recording by a long press. Recording state is kept per
 * streamUrl and shared with the guide through GuideRecordingBridge: this screen publishes
 * availability and the running flag, and acts on minutes the guide leaves. recordChosenDuration
 * starts a LiveRecorder and ties its end to the isRecording flag.
 */
package com.bravorio.iptvtv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.SurfaceView
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Card
import androidx.tv.material3.Text
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Plays one item fullscreen, or small beside [guideContent] when [reducedWithGuide]. A live
 * channel plays on [playerHolder]'s shared player and can be recorded; anything else gets its own
 * player. Back is handled by the caller.
 */
@Composable
fun PlayerScreen(
    title: String,
    iconUrl: String?,
    subtitle: String?,
    streamUrl: String,
    contentId: String,
    isLive: Boolean,
    channelDatabase: LiveChannelDatabase,
    refreshGuide: suspend () -> Unit,
    loadDetails: suspend () -> String?,
    onRailSelect: (RailItem) -> Unit,
    hasUpdate: Boolean,
    onPlayChannel: (Int) -> Unit,
    playerHolder: LivePlaybackHolder?,
    liveGuideBridge: GuideRecordingBridge?,
    onGuide: () -> Unit,
    reducedWithGuide: Boolean,
    guideContent: @Composable () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Items that are not live get no shared holder, even when one is passed, so they fall through
    // to OwnPlayerContent.
    val liveHolder = playerHolder?.takeIf { isLive }
    val playerFocus = remember { FocusRequester() }
    val guideFocus = remember { FocusRequester() }
    val menuFocus = remember { FocusRequester() }
    // Recording state belongs to one stream: a channel change starts afresh.
    val canRecord = remember(streamUrl) {
        // Checked once per streamUrl: a change to the Settings switch or to the drive while the
        // same stream plays is not seen until the stream changes.
        isLive && RecordingPrefs.isEnabled(context) && RecordingStorage.isDriveAvailable(context)
    }
    // A new stream gets a new recorder and fresh flags, so a recording never carries over into
    // another channel's state.
    val liveRecorder = remember(streamUrl) { LiveRecorder() }
    val isRecording = remember(streamUrl) { mutableStateOf(false) }
    val durationMenu = remember(streamUrl) { mutableStateOf(false) }
    val longPressFired = remember { mutableStateOf(false) }
    val longPressJob = remember { mutableStateOf<Job?>(null) }
    // Restarts for each contentId and starts at null. The plain subtitle shows until loadDetails
    // answers, and stays when it answers null.
    val details by produceState<String?>(null, contentId) { value = loadDetails() }
    val noFlag = remember { mutableStateOf(false) }
    val noBounds = remember { mutableStateOf<Rect?>(null) }
    // Built anew on each recomposition from the current state objects. It is called with a minute
    // count, both for the guide's pending request and as the menu's choice handler.
    val chooseDuration = ChooseDurationAction(
        durationMenu, isRecording, context, scope, remember { mutableStateOf(0) }, title,
        noFlag, noFlag, noBounds, noBounds, liveRecorder, streamUrl,
    )

    // Keyed on Unit, so it runs once per visit to the screen rather than once per channel. A
    // context that is not an Activity gives no window, and then nothing is set.
    DisposableEffect(Unit) {
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOnDisposable(window)
    }
    // Keyed on the recorder: when a stream change brings a new recorder, the old effect is
    // disposed together with the old recorder.
    DisposableEffect(liveRecorder) { RecorderStopDisposable(liveRecorder) }
    // The receiver is registered only when recording is possible.
    DisposableEffect(liveRecorder, canRecord) {
        if (!canRecord) {
            NoOpDisposable
        } else {
            // A drive that goes away ends the recording on it.
            val receiver = RecordingStopReceiver(liveRecorder, isRecording)
            // Media broadcasts carry the mount point as a file: URI, and a filter without a data
            // scheme does not match intents that have data.
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_MEDIA_EJECT)
                addAction(Intent.ACTION_MEDIA_UNMOUNTED)
                addAction(Intent.ACTION_MEDIA_REMOVED)
                addDataScheme("file")
            }
            // The overload that takes an export flag exists only from API 33, so older versions
            // use the two-argument call.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            ReceiverUnregisterDisposable(context, receiver)
        }
    }
    // Keyed on the bridge, so its disposable runs when the bridge changes or the screen leaves.
    DisposableEffect(liveGuideBridge) { GuideRecordingDisposable(liveGuideBridge) }
    // Runs again whenever availability or the running flag changes, so the guide's Record entry
    // matches this player.
    LaunchedEffect(liveGuideBridge, canRecord, isRecording.value) {
        liveGuideBridge?.isAvailable = canRecord
        liveGuideBridge?.isRecording = isRecording.value
    }
    // The guide's Record leaves its minutes here before it switches to the channel.
    val pendingMinutes = liveGuideBridge?.pendingMinutes
    // Reading pendingMinutes during composition makes a write from the guide restart this effect.
    // Keying on liveRecorder means minutes left before the switch are acted on with the new
    // stream's recorder. The reset to null restarts the effect too, but it then finds null and
    // does nothing.
    LaunchedEffect(pendingMinutes, liveRecorder) {
        if (pendingMinutes != null) {
            liveGuideBridge?.pendingMinutes = null
            // The request is used up even when it is ignored: if recording is impossible or
            // already running, the minutes are dropped.
            if (canRecord && !isRecording.value) chooseDuration(pendingMinutes)
        }
    }
    // Focus goes to the menu first, then the guide, then the player, so closing the menu while the
    // guide is shown sends focus to the guide.
    LaunchedEffect(reducedWithGuide, durationMenu.value) {
        when {
            durationMenu.value -> menuFocus.requestFocus()
            reducedWithGuide -> requestGuideFocus(guideFocus)
            else -> playerFocus.requestFocus()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        Row(Modifier.fillMaxSize()) {
            // Reduced, the player takes 40% of the width at 16:9, so a row 1920 pixels wide gives
            // 768 by 432. In fullscreen it fills the screen.
            Box(
                (if (reducedWithGuide) Modifier.fillMaxWidth(0.4f).aspectRatio(16f / 9f) else Modifier.fillMaxSize())
                    .testTag("player")
                    .focusRequester(playerFocus)
                    .onPreviewKeyEvent(
                        LongPressKeyHandler(
                            reducedWithGuide, scope, durationMenu, longPressFired, longPressJob,
                            isLive, canRecord, isRecording, liveRecorder, durationMenu,
                        ),
                    )
                    .onKeyEvent { event ->
                        val isOk = event.key == Key.DirectionCenter || event.key == Key.Enter
                        // The onPreviewKeyEvent handler sees every key before this one, and an
                        // event it consumes never arrives here.
                        when {
                            // Letting go before the long press fires cancels it.
                            isOk && event.type == KeyEventType.KeyUp -> {
                                longPressJob.value?.cancel()
                                // The release is consumed only when longPressFired is set, so a
                                // long press that fired does not also count as a press. Otherwise
                                // this returns false and leaves the event to other handlers.
                                longPressFired.value
                            }
                            // From here on, only key-down events of a live channel in fullscreen
                            // are handled. Everything else returns false, so the event travels on.
                            !isLive || reducedWithGuide || event.type != KeyEventType.KeyDown -> false
                            // Up moves by +1 and Down by -1 through onPlayChannel, and the D-pad
                            // arrows do the same as the channel keys.
                            event.key == Key.ChannelUp || event.key == Key.DirectionUp -> {
                                onPlayChannel(1)
                                true
                            }
                            event.key == Key.ChannelDown || event.key == Key.DirectionDown -> {
                                onPlayChannel(-1)
                                true
                            }
                            event.key == Key.Guide -> {
                                onGuide()
                                true
                            }
                            else -> false
                        }
                    }
                    .focusable(),
            ) {
                // The now-playing title from loadDetails wins over the fixed subtitle when it
                // exists.
                val shownSubtitle = details ?: subtitle
                if (liveHolder != null) {
                    // A live contentId such as live:123 gives streamNumId 123, and one that does
                    // not parse gives 0. Overlays are turned off in the reduced layout, and the
                    // other arguments get fixed values.
                    PlayerContent(
                        title = title,
                        subtitle = shownSubtitle.orEmpty(),
                        streamId = contentId,
                        // A live contentId is "live:<streamId>".
                        streamNumId = contentId.substringAfter(':').toIntOrNull() ?: 0,
                        useCustomSchedule = false,
                        database = channelDatabase,
                        refreshGuide = refreshGuide,
                        url = streamUrl,
                        resolvePreviewOnce = {},
                        startPlaybackOnce = {},
                        forceVisible = false,
                        disposeMainPlayerOnce = {},
                        livePlaybackHolder = liveHolder,
                        reportError = {},
                        allowVideoOverlay = !reducedWithGuide,
                        restartPlayer = { _, _ -> },
                        guideRecording = liveGuideBridge,
                        requestFocusOnExit = {},
                    )
                } else {
                    // Anything other than a live channel on the shared holder plays here, on a
                    // player built for this source.
                    OwnPlayerContent(PreviewSource.OwnPlayer(streamUrl), title, shownSubtitle)
                }
                // The REC badge is drawn last in the same box, so it sits over the video in both
                // layouts.
                if (isRecording.value) {
                    Text(
                        "● REC",
                        Modifier.align(Alignment.TopEnd).padding(24.dp),
                        color = Color.Red,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            if (reducedWithGuide) {
                // weight(1f) gives the guide all the width left after the player's 40%.
                Box(Modifier.weight(1f).fillMaxHeight().focusRequester(guideFocus)) { guideContent() }
            }
        }
        // Drawn after the Row in the outer Box, so the menu lies centred over both the player and
        // the guide.
        if (durationMenu.value) {
            DurationMenu(menuFocus, chooseDuration, { durationMenu.value = false }, Modifier.align(Alignment.Center))
        }
    }
}

/**
 * The live player: plays [url] on the shared player, shows [title] and [subtitle] and the now/next
 * panel of channel [streamNumId] from [database], after [refreshGuide] ran once. Overlays show
 * only when [allowVideoOverlay]. The other parameters have no use here.
 */
@Composable
internal fun PlayerContent(
    title: String,
    subtitle: String,
    streamId: String,
    streamNumId: Int,
    useCustomSchedule: Boolean,
    database: LiveChannelDatabase,
    refreshGuide: suspend () -> Unit,
    url: String,
    resolvePreviewOnce: suspend () -> Unit,
    startPlaybackOnce: suspend () -> Unit,
    forceVisible: Boolean,
    disposeMainPlayerOnce: suspend () -> Unit,
    livePlaybackHolder: LivePlaybackHolder,
    reportError: () -> Unit,
    allowVideoOverlay: Boolean,
    restartPlayer: (Int, Int) -> Unit,
    guideRecording: GuideRecordingBridge?,
    requestFocusOnExit: () -> Unit,
) {
    // Keyed on holder and url: a channel change disposes the previous effect and plays the new url
    // on the same player. The error callback is set again each time.
    DisposableEffect(livePlaybackHolder, url) {
        livePlaybackHolder.setOnError(::logPlaybackError)
        livePlaybackHolder.play(url)
        PlaybackHolderDisposable(livePlaybackHolder)
    }
    // Reset to empty for each channel, so the previous channel's programmes never show against the
    // new one.
    var window by remember(streamNumId) { mutableStateOf(emptyList<EpgProgram>()) }
    // Shows the cached window first, then refreshes and reads the cache again, so the panel
    // appears at once and updates after the fetch. A failed refresh is logged, and the cached
    // window stays.
    LaunchedEffect(streamNumId) {
        window = withContext(Dispatchers.IO) { database.getCachedEpgWindow(streamNumId) }
        try {
            refreshGuide()
        } catch (e: Exception) {
            // catch (Exception) would also catch the cancellation from a channel change or from
            // leaving, so it is thrown again to end the effect.
            if (e is CancellationException) throw e
            AppLog.log("Guide refresh failed: ${e.message}")
        }
        window = withContext(Dispatchers.IO) { database.getCachedEpgWindow(streamNumId) }
    }
    Box(Modifier.fillMaxSize()) {
        VideoSurface(livePlaybackHolder.player)
        if (allowVideoOverlay) {
            TitleOverlay(title, subtitle)
            // Guide times are epoch seconds, so milliseconds are divided by 1000, and now is taken
            // at each recomposition.
            val now = System.currentTimeMillis() / 1000
            // For example, with programmes 1000–1100 and 1130–1200 and now = 1050, current is
            // 1000–1100 and next is 1130–1200, the first one starting at or after 1100. A gap
            // between them is allowed.
            val current = window.firstOrNull { it.startEpoch <= now && now < it.endEpoch }
            val next = current?.let { c -> window.firstOrNull { it.startEpoch >= c.endEpoch } }
            // No panel is shown while nothing is on now, or when the current programme is the last
            // one cached.
            if (current != null && next != null) {
                Box(Modifier.align(Alignment.BottomStart).padding(32.dp)) {
                    NowNextPanel(
                        nowTitle = current.title,
                        nowSub = "",
                        nowDesc = current.description,
                        nowStart = clockTime(current.startEpoch),
                        nowEnd = clockTime(current.endEpoch),
                        nextText = next.title,
                        nextIsLive = false,
                        currentProgram = current,
                        nextProgram = next,
                        streamSeekDurationMs = 0L,
                        isRecording = guideRecording?.isRecording == true,
                    )
                }
            }
        }
    }
}

/** Runs [PlayerContent] with the given composer (see PlayerContentLambda). */
internal fun playerContentBody(
    title: String,
    subtitle: String,
    streamId: String,
    streamNumId: Int,
    useCustomSchedule: Boolean,
    database: LiveChannelDatabase,
    refreshGuide: suspend () -> Unit,
    url: String,
    resolvePreviewOnce: suspend () -> Unit,
    startPlaybackOnce: suspend () -> Unit,
    forceVisible: Boolean,
    disposeMainPlayerOnce: suspend () -> Unit,
    livePlaybackHolder: LivePlaybackHolder,
    reportError: () -> Unit,
    allowVideoOverlay: Boolean,
    restartPlayer: (Int, Int) -> Unit,
    guideRecording: GuideRecordingBridge?,
    requestFocusOnExit: () -> Unit,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer?,
    changedComposer: Int,
) {
    val content: @Composable () -> Unit = {
        PlayerContent(
            title, subtitle, streamId, streamNumId, useCustomSchedule, database, refreshGuide, url,
            resolvePreviewOnce, startPlaybackOnce, forceVisible, disposeMainPlayerOnce, livePlaybackHolder,
            reportError, allowVideoOverlay, restartPlayer, guideRecording, requestFocusOnExit,
        )
    }
    // The cast exposes the lambda's (Composer, Int) form, and composer!! throws
    // NullPointerException when no composer was given.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer!!, changedComposer)
}

/**
 * The programme on now ("Now: …", its times and description) and the one after it ("Next: …").
 * [nowSub], [nextIsLive], [streamSeekDurationMs] and [isRecording] have no use here.
 */
@Composable
internal fun NowNextPanel(
    nowTitle: String,
    nowSub: String,
    nowDesc: String,
    nowStart: String,
    nowEnd: String,
    nextText: String,
    nextIsLive: Boolean,
    currentProgram: EpgProgram,
    nextProgram: EpgProgram,
    streamSeekDurationMs: Long,
    isRecording: Boolean,
) {
    Column(
        Modifier.width(520.dp).background(Color(0xCC000000), RoundedCornerShape(12.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("$nowStart – $nowEnd", color = Color.LightGray, fontSize = 14.sp)
            Text("Now: $nowTitle", color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        // The description line is left out when blank, and cut to two lines otherwise.
        if (nowDesc.isNotBlank()) Text(nowDesc, color = Color.LightGray, fontSize = 13.sp, maxLines = 2)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The next start time is formatted here from nextProgram rather than passed in as
            // text.
            Text(clockTime(nextProgram.startEpoch), color = Color.LightGray, fontSize = 14.sp)
            Text("Next: $nextText", color = Color.White, maxLines = 1)
        }
    }
}

/** Runs [NowNextPanel] with the given composer (see NowNextPanelLambda). */
internal fun nowNextPanelBody(
    nowTitle: String,
    nowSub: String,
    nowDesc: String,
    nowStart: String,
    nowEnd: String,
    nextText: String,
    nextIsLive: Boolean,
    currentProgram: EpgProgram,
    nextProgram: EpgProgram,
    streamSeekDurationMs: Long,
    isRecording: Boolean,
    changed: Int,
    changed1: Int,
    composer: Composer?,
    changedComposer: Int,
) {
    val c: @Composable () -> Unit = {
        NowNextPanel(
            nowTitle, nowSub, nowDesc, nowStart, nowEnd, nextText, nextIsLive, currentProgram, nextProgram,
            streamSeekDurationMs, isRecording,
        )
    }
    @Suppress("UNCHECKED_CAST")
    (c as (Composer, Int) -> Unit)(composer!!, changedComposer)
}

/**
 * The duration chosen in the menu: closes it and records [streamUrl] for [minutes] into a file
 * named after [streamKey]. The other parameters have no use here.
 */
internal fun recordChosenDuration(
    durationMenuOpen: MutableState<Boolean>,
    isRecording: MutableState<Boolean>,
    context: Context,
    coroutineScope: CoroutineScope,
    scheduledCount: MutableState<Int>,
    streamKey: String,
    topBarHasMoreLeft: MutableState<Boolean>,
    topBarHasMoreRight: MutableState<Boolean>,
    topBarLeftButtonBounds: MutableState<Rect?>,
    topBarRightButtonBounds: MutableState<Rect?>,
    liveRecorder: LiveRecorder,
    streamUrl: String,
    minutes: Int,
) {
    // The menu closes first, even when the recording then cannot start.
    durationMenuOpen.value = false
    // start returns false when there is no recordings folder, which leaves isRecording false. The
    // callback clears the flag when the copy ends by itself, while a manual stop goes through
    // stopRecording.
    isRecording.value = liveRecorder.start(context, coroutineScope, streamKey, streamUrl, minutes) {
        isRecording.value = false
    }
}

/** Anything but a live channel: its own player, released when the screen leaves. */
@Composable
private fun OwnPlayerContent(source: PreviewSource, title: String, subtitle: String?) {
    val context = LocalContext.current
    // One player per source value: a new source builds a new player, and the effect keyed on the
    // player is disposed for the old one.
    val player = remember(source) { ExoPlayer.Builder(context).build() }
    DisposableEffect(player) {
        when (source) {
            is PreviewSource.OwnPlayer -> player.setMediaItem(MediaItem.fromUri(source.streamUrl))
        }
        player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) = logPlaybackError(error)
        })
        player.prepare()
        player.playWhenReady = true
        PlayerReleaseDisposable(player)
    }
    Box(Modifier.fillMaxSize()) {
        VideoSurface(player)
        TitleOverlay(title, subtitle)
    }
}

/** The video of [player] on a SurfaceView; pauses while the app is stopped. */
@Composable
private fun VideoSurface(player: ExoPlayer) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Pausing on ON_STOP and playing on ON_START keeps playback halted while this lifecycle is
    // stopped. The observer is tied to this lifecycle and player.
    DisposableEffect(lifecycle, player) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> player.pause()
                Lifecycle.Event.ON_START -> player.play()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycle, observer)
    }
    // update runs after factory and sets this view as the player's video output, so the shared
    // player's picture moves onto the current screen's surface.
    AndroidView(
        factory = { SurfaceView(it) },
        modifier = Modifier.fillMaxSize(),
        update = { player.setVideoSurfaceView(it) },
    )
}

/**
 * Shows the title, and the subtitle when it is not blank, each cut to one line, in a translucent
 * box at the top left. The BoxScope receiver provides align.
 */
@Composable
private fun BoxScope.TitleOverlay(title: String, subtitle: String?) {
    Column(
        Modifier.align(Alignment.TopStart).padding(32.dp)
            .background(Color(0x99000000), RoundedCornerShape(8.dp)).padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Text(title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        if (!subtitle.isNullOrBlank()) Text(subtitle, color = Color.LightGray, fontSize = 16.sp, maxLines = 1)
    }
}

/** Asks how long to record: 30, 60 or 120 minutes, or Cancel. The first choice takes focus. */
@Composable
private fun DurationMenu(focus: FocusRequester, onChoose: (Int) -> Unit, onCancel: () -> Unit, modifier: Modifier) {
    Column(
        modifier.background(Color(0xE0101010), RoundedCornerShape(12.dp)).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Only the first choice, 30 minutes, carries the focus requester that PlayerScreen asks
        // for when the menu opens.
        listOf(30, 60, 120).forEachIndexed { index, minutes ->
            MenuCard("Record $minutes min", if (index == 0) Modifier.focusRequester(focus) else Modifier) {
                onChoose(minutes)
            }
        }
        MenuCard("Cancel", Modifier, onCancel)
    }
}

@Composable
private fun MenuCard(label: String, modifier: Modifier, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = modifier.width(260.dp)) {
        Text(label, Modifier.padding(16.dp))
    }
}

private fun logPlaybackError(error: PlaybackException) {
    AppLog.log("Playback error: ${error.errorCodeName}")
}

/** Epoch seconds as the local clock time, HH:mm. */
private fun clockTime(epochSeconds: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(epochSeconds * 1000))
