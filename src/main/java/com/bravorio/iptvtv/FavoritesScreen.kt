/*
 * Draws favourite channels as a programme guide on a twelve-hour axis of 4 dp per minute.
 * FavoritesScreen picks the recording bridge and the record action, and tracks the focused
 * channel. FavoritesGuide ticks the clock every minute, rounds the window start down to the last
 * half hour and adds the header. EpgTimeline holds the cursor time, scrolls one horizontal scroll
 * state shared by the ruler and every row, and routes keys. EpgChannelRow draws one channel's
 * programmes and action buttons; a focused row is reported upward as both the cursor row and the
 * focused channel.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bravorio.iptvtv.theme.AppColors
import com.bravorio.iptvtv.theme.LocalAppColors
import com.bravorio.iptvtv.theme.appCardBorder
import com.bravorio.iptvtv.theme.appCardGlow
import com.bravorio.iptvtv.theme.appCardScale
import com.bravorio.iptvtv.theme.appRowCardColors
import com.bravorio.iptvtv.theme.appRowCardScale
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

// The time axis: one minute of programme is this wide, and the window runs this long.
private val MinuteWidth = 4.dp
/**
 * 720 minutes, so the axis is 2880 dp wide and carries 24 half-hour labels.
 */
private const val WindowMinutes = 12 * 60
/**
 * The durations, in minutes, that a row's Record button offers as choices.
 */
private val RecordMinutes = listOf(30, 60, 120)

/** The width of [seconds] on the time axis. */
private fun axisWidth(seconds: Long): Dp = MinuteWidth * (seconds / 60f)

/**
 * The favorite channels as a programme guide. Standalone it is the Favorites screen; embedded
 * it sits beside the reduced live player, starts on [selectedChannel] and offers fullscreen.
 * Without [guideRecording] (standalone) recording is possible when it is on in Settings and the
 * drive is attached. [liveStreamUrl] is the callers' stream address builder; the guide plays
 * nothing itself, so it goes unused here.
 */
@Composable
fun FavoritesScreen(
    favorites: List<LiveChannel>,
    epgWindows: Map<Int, List<EpgProgram>>,
    defaultStreamId: Int?,
    liveStreamUrl: (Int) -> String,
    onBack: () -> Unit = {},
    onToggleFavorite: (LiveChannel) -> Unit,
    onSetDefault: (LiveChannel) -> Unit,
    mode: GuideMode = GuideMode.Standalone,
    guideRecording: GuideRecordingBridge? = null,
    onRecordChannel: (LiveChannel, Int) -> Unit,
    selectedChannel: LiveChannel? = null,
    onChannelSelect: (LiveChannel) -> Unit,
    onFullscreen: () -> Unit = {},
) {
    val context = LocalContext.current
    // A bridge from the caller is used as given. Otherwise one is remembered with isAvailable
    // computed once, on first composition, so a change in Settings or in the drive takes effect
    // only when this screen is composed anew.
    val bridge = guideRecording ?: remember {
        GuideRecordingBridge().apply {
            isAvailable = RecordingPrefs.isEnabled(context) && RecordingStorage.isDriveAvailable(context)
        }
    }
    // Starts at selectedChannel on first composition only, then follows whichever row card takes
    // focus. FavoritesGuide turns it into the index of the row that gets focus when the list size
    // changes.
    var focusedChannel by remember { mutableStateOf(selectedChannel) }
    // With no favorites only a message is shown, so the guide never receives an empty list from
    // here.
    if (favorites.isEmpty()) {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.Center) {
            Text(
                "No favorites yet - add channels from Categories or Search",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        return
    }
    // Rows are keyed by streamId, and LazyColumn rejects duplicate keys, so favorites must not
    // repeat a channel. onClose is the Fullscreen action when embedded and Back when standalone.
    FavoritesGuide(
        channels = favorites,
        epgWindows = epgWindows,
        defaultStreamId = defaultStreamId,
        onOk = onChannelSelect,
        onSetDefault = onSetDefault,
        onRemove = onToggleFavorite,
        recordActionFor = { channel ->
            when {
                // This is checked first, so while a recording runs every row shows Recording
                // instead of a Record button.
                bridge.isRecording -> MenuAction.Recording
                // Binds the row's channel, so a chosen duration arrives as
                // onRecordChannel(channel, minutes).
                bridge.isAvailable -> MenuAction.Record(RecordMinutes) { onRecordChannel(channel, it) }
                else -> MenuAction.Unavailable
            }
        },
        mode = mode,
        recordingBridge = bridge,
        itemKey = { _, channel -> channel.streamId },
        focusChannel = focusedChannel,
        onFocusedChannelChanged = { focusedChannel = it },
        onClose = if (mode == GuideMode.Embedded) onFullscreen else onBack,
    )
}

/**
 * The guide under a header: the timeline starts at the last half hour, and the clock moves
 * every minute. Focus starts on [focusChannel]'s row; embedded, the header's Fullscreen runs
 * [onClose].
 */
@Composable
internal fun FavoritesGuide(
    channels: List<LiveChannel>,
    epgWindows: Map<Int, List<EpgProgram>>,
    defaultStreamId: Int?,
    onOk: (LiveChannel) -> Unit,
    onSetDefault: (LiveChannel) -> Unit,
    onRemove: (LiveChannel) -> Unit,
    recordActionFor: (LiveChannel) -> MenuAction,
    mode: GuideMode,
    recordingBridge: GuideRecordingBridge,
    itemKey: (Int, LiveChannel) -> Any,
    focusChannel: LiveChannel?,
    onFocusedChannelChanged: (LiveChannel) -> Unit,
    onClose: () -> Unit,
) {
    // Whole seconds since the epoch; every time in the guide is in seconds.
    var nowEpoch by remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // Runs for as long as the guide is composed. Each tick comes a minute after the last rather
    // than on the minute, so the now line can trail the clock by up to a minute.
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000L)
            nowEpoch = System.currentTimeMillis() / 1000
        }
    }
    // The row the cursor is on. It starts at focusChannel and is then set by onCursorMoved
    // whenever a row takes focus.
    var cursorStreamId by remember { mutableStateOf(focusChannel?.streamId) }
    // A focusChannel that is null or absent from channels gives -1, which is coerced to 0, so
    // focus starts on the first row.
    val focusIndex = channels.indexOfFirst { it.streamId == focusChannel?.streamId }.coerceAtLeast(0)
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 24.dp, vertical = 16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Favorites", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.headlineSmall)
            // The header shows REC whenever the bridge reports a recording, in either mode.
            if (recordingBridge.isRecording) {
                Icon(Icons.Filled.FiberManualRecord, contentDescription = null, tint = MaterialTheme.colorScheme.error)
                Text("REC", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelLarge)
            }
            Spacer(Modifier.weight(1f))
            // Only the embedded guide has this button; in standalone mode onClose cannot be
            // reached from the header.
            if (mode == GuideMode.Embedded) GuideButton("Fullscreen", onClose)
        }
        // windowStartEpoch rounds down to a half hour. At nowEpoch 1_000_000, 1_000_000 % 1800 is
        // 1000, so the window starts at 999_000 and moves forward only when the clock crosses the
        // next half hour. The channel column is 160 dp embedded and 240 dp standalone.
        EpgTimeline(
            channels = channels,
            epgWindows = epgWindows,
            defaultStreamId = defaultStreamId,
            windowStartEpoch = nowEpoch - nowEpoch % 1800,
            cursorStreamId = cursorStreamId,
            mode = mode,
            initialFocusIndex = if (channels.isEmpty()) null else focusIndex,
            nowEpoch = nowEpoch,
            layoutPair = (if (mode == GuideMode.Embedded) 160.dp else 240.dp) to itemKey,
            onOk = onOk,
            onSetDefault = onSetDefault,
            onRemove = onRemove,
            recordActionFor = recordActionFor,
            onFocusedChannelChanged = onFocusedChannelChanged,
            onCursorMoved = { cursorStreamId = it.streamId },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * A time ruler over one row per channel, all on one horizontal axis that a shared scroll state
 * keeps in step. The cursor's time is kept here: Right/Left move it through [EpgTimelineKeyHandler],
 * and the row that takes focus becomes the cursor's row ([onCursorMoved]). [layoutPair] is the
 * channel column's width and the list's item key.
 */
@Composable
internal fun EpgTimeline(
    channels: List<LiveChannel>,
    epgWindows: Map<Int, List<EpgProgram>>,
    defaultStreamId: Int?,
    windowStartEpoch: Long,
    cursorStreamId: Int?,
    mode: GuideMode,
    initialFocusIndex: Int?,
    nowEpoch: Long,
    layoutPair: Pair<Dp, (Int, LiveChannel) -> Any>,
    onOk: (LiveChannel) -> Unit,
    onSetDefault: (LiveChannel) -> Unit,
    onRemove: (LiveChannel) -> Unit,
    recordActionFor: (LiveChannel) -> MenuAction,
    onFocusedChannelChanged: (LiveChannel) -> Unit,
    onCursorMoved: (LiveChannel) -> Unit,
    modifier: Modifier = Modifier,
) {
    val (channelColumnWidth, itemKey) = layoutPair
    // One scroll state serves the ruler and every row, so all of them show the same stretch of
    // time.
    val scrollState = rememberScrollState()
    val listState = rememberLazyListState()
    // Passed with initialFocusIndex to every item and requested by the size effect below.
    val firstItemFocusRequester = remember { FocusRequester() }
    // Starts at the time of first composition. Later ticks of nowEpoch do not move it; only the
    // key handler's moveCursorTo does.
    var cursorEpoch by remember { mutableLongStateOf(nowEpoch) }
    val density = LocalDensity.current
    // Keeps the cursor's time in view, half an hour from the left edge.
    LaunchedEffect(cursorEpoch, windowStartEpoch) {
        // The target is the axis width of the cursor minus the window start minus 1800 s. With the
        // cursor 90 minutes into the window, that is 60 minutes, or 240 dp, so the cursor sits
        // half an hour from the left edge. Within the first half hour the target is negative and
        // the scroll stops at 0.
        scrollState.animateScrollTo(with(density) { axisWidth(cursorEpoch - windowStartEpoch - 1800).roundToPx() })
    }
    // Again after a removal, since the removed row may have held focus.
    LaunchedEffect(channels.size) {
        // Runs on first composition and whenever the row count changes. It scrolls the row into
        // the list first and then asks for focus. A null index, as for an empty list, does
        // neither.
        if (initialFocusIndex != null) {
            listState.scrollToItem(initialFocusIndex)
            firstItemFocusRequester.requestFocus()
        }
    }
    // Remembered once with the device locale current at that time; ruler labels use the 24-hour
    // HH:mm format.
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    Column(modifier) {
        Row(Modifier.fillMaxWidth().padding(bottom = 4.dp)) {
            Spacer(Modifier.width(channelColumnWidth))
            // Scrolling by input is disabled, so the ruler moves only through the cursor effect
            // above.
            Box(Modifier.weight(1f).horizontalScroll(scrollState, enabled = false)) {
                Box(Modifier.width(MinuteWidth * WindowMinutes)) {
                    // There are 24 labels, 120 dp apart. Tick 3, for example, sits at 360 dp and
                    // shows the window start plus 5400 s, multiplied by 1000 for Date's
                    // milliseconds.
                    for (tick in 0 until WindowMinutes / 30) {
                        Text(
                            timeFormat.format(Date((windowStartEpoch + tick * 1800L) * 1000)),
                            modifier = Modifier.offset(x = MinuteWidth * (tick * 30)),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
        // This handler gets a key only after the focused row declines it, so Left and Right
        // pressed on the action row never reach it. moveCursorTo clamps to the window: a programme
        // that began 20 minutes before windowStart puts the cursor at windowStart.
        LazyColumn(
            state = listState,
            modifier = Modifier.onKeyEvent(
                EpgTimelineKeyHandler(
                    cursorStreamId = cursorStreamId,
                    cursorEpoch = cursorEpoch,
                    moveCursorTo = { cursorEpoch = maxOf(it.startEpoch, windowStartEpoch) },
                    windowStartEpoch = windowStartEpoch,
                    mode = mode,
                    epgWindows = epgWindows,
                ),
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each item gets the row index, the shared scroll state, the cursor, and one focus
            // callback that reports the channel both as the cursor row and as the focused channel.
            // A null initialFocusIndex is passed as -1, which matches no row index.
            items(
                channels.size,
                key = EpgTimelineItemKey(itemKey, channels),
                contentType = EpgTimelineItemContentType(channels),
            ) { i ->
                EpgTimelineItem(
                    channels, epgWindows, windowStartEpoch, nowEpoch, defaultStreamId, scrollState, channelColumnWidth,
                    cursorStreamId, cursorEpoch, onOk, onSetDefault, onRemove, recordActionFor,
                    { channel -> onCursorMoved(channel); onFocusedChannelChanged(channel) },
                    initialFocusIndex ?: -1, firstItemFocusRequester,
                ).invoke(this, i)
            }
        }
    }
}

/**
 * One channel: a focusable card with the channel's name and its programmes on the time axis
 * (OK runs [onOk]; the programme at [cursorEpoch] is highlighted when this is the cursor's row),
 * and under it the channel's actions.
 */
@Composable
internal fun EpgChannelRow(
    channel: LiveChannel,
    programs: List<EpgProgram>,
    windowStartEpoch: Long,
    nowEpoch: Long,
    isDefault: Boolean,
    scrollState: ScrollState,
    channelColumnWidth: Dp,
    cursorEpoch: Long?,
    onOk: () -> Unit,
    onSetDefault: () -> Unit,
    onRemove: () -> Unit,
    recordAction: MenuAction,
    onFocused: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalAppColors.current
    val shape = RoundedCornerShape(8.dp)
    // Remembered per row: whether this row's duration choices are open. Other rows keep their own.
    var choosingMinutes by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // Tagged by streamId so each row can be found by its channel, for example in UI tests.
    Column(Modifier.testTag("guideRow:${channel.streamId}")) {
        // Focus on this card, not on its action buttons, calls onFocused. In EpgTimeline that
        // makes the row the cursor row and the focused channel.
        Card(
            onClick = onOk,
            modifier = modifier.fillMaxWidth().height(56.dp).onFocusChanged { if (it.isFocused) onFocused() },
            shape = CardDefaults.shape(shape),
            colors = appRowCardColors(),
            scale = appRowCardScale(),
            border = appCardBorder(shape),
            glow = appCardGlow(),
        ) {
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                Row(
                    modifier = Modifier.width(channelColumnWidth).padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Rounded.LiveTv, contentDescription = null, modifier = Modifier.size(20.dp))
                    Column(Modifier.weight(1f)) {
                        Text(channel.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                        if (isDefault) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(12.dp), tint = AppColors.Gold)
                                Text("Default", color = AppColors.Gold, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
                // Uses the same input-disabled scroll state as the ruler and the other rows, so
                // programmes line up under the labels.
                Box(Modifier.weight(1f).fillMaxHeight().horizontalScroll(scrollState, enabled = false)) {
                    Box(Modifier.width(MinuteWidth * WindowMinutes).fillMaxHeight()) {
                        for (program in programs) {
                            if (program.endEpoch <= windowStartEpoch) continue
                            // A programme running from 09:45 to 10:15 in a window starting at
                            // 10:00 is drawn from 10:00, at offset 0 with a width of axisWidth(900
                            // s) = 60 dp.
                            val start = maxOf(program.startEpoch, windowStartEpoch)
                            // The test is half-open, so a cursor exactly at a programme's end
                            // highlights the next programme, not this one. A null cursor
                            // highlights nothing.
                            val underCursor = cursorEpoch != null && cursorEpoch >= program.startEpoch && cursorEpoch < program.endEpoch
                            Box(
                                modifier = Modifier
                                    .offset(x = axisWidth(start - windowStartEpoch))
                                    .width(axisWidth(program.endEpoch - start))
                                    .fillMaxHeight()
                                    .padding(2.dp)
                                    .background(
                                        if (underCursor) MaterialTheme.colorScheme.primary else colors.surfaceContainerHigh,
                                        RoundedCornerShape(4.dp),
                                    )
                                    .padding(horizontal = 8.dp),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                Text(
                                    TitleFormat.clean(program.title),
                                    color = if (underCursor) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                        // The current time.
                        Box(
                            Modifier
                                .offset(x = axisWidth(nowEpoch - windowStartEpoch))
                                .width(2.dp)
                                .fillMaxHeight()
                                .background(AppColors.Neon),
                        )
                    }
                }
            }
        }
        // Returns true for Left and Right on both key down and key up, so neither reaches the
        // timeline's handler. Focus moves on key down only, so one press moves one button. Other
        // keys pass on.
        Row(
            modifier = Modifier
                .padding(start = 12.dp, top = 4.dp)
                // Left/Right move the programme cursor elsewhere in the guide; here they step
                // between the actions.
                .onKeyEvent { event ->
                    val direction = when (event.key) {
                        Key.DirectionLeft -> FocusDirection.Left
                        Key.DirectionRight -> FocusDirection.Right
                        else -> null
                    }
                    if (direction != null && event.type == KeyEventType.KeyDown) focusManager.moveFocus(direction)
                    direction != null
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The same onSetDefault callback runs either way; the caller decides whether it sets
            // or clears the default.
            GuideButton(if (isDefault) "Unset default" else "Set default", onSetDefault)
            GuideButton("Remove", onRemove)
            when (recordAction) {
                is MenuAction.Record -> {
                    // Record only opens or closes the row of duration choices; nothing is recorded
                    // until a duration is picked.
                    GuideButton("Record") { choosingMinutes = !choosingMinutes }
                    if (choosingMinutes) {
                        for (minutes in recordAction.minuteChoices) {
                            GuideButton("$minutes min") {
                                // The choices close before onRecord runs, so they are gone whether
                                // or not recording starts.
                                choosingMinutes = false
                                recordAction.onRecord(minutes)
                            }
                        }
                    }
                }
                // While a recording runs, the row shows a label in place of any button, so no
                // second recording can be started from it.
                MenuAction.Recording -> Text("Recording", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
                MenuAction.Unavailable -> Unit
            }
        }
    }
}

/** A small focusable action of the guide. */
@Composable
private fun GuideButton(label: String, onClick: () -> Unit) {
    // Pill-shaped, with the same colours, scale, border and glow as the guide's cards.
    val shape = RoundedCornerShape(16.dp)
    Card(
        onClick = onClick,
        shape = CardDefaults.shape(shape),
        colors = appRowCardColors(),
        scale = appCardScale(),
        border = appCardBorder(shape),
        glow = appCardGlow(),
    ) {
        Text(label, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp), style = MaterialTheme.typography.labelMedium)
    }
}

// The restart adapters run the composable of their name with the given composer; the masks are
// the compiler's and unused here.

internal fun favoritesGuideBody(
    channels: List<LiveChannel>, epgWindows: Map<Int, List<EpgProgram>>, defaultStreamId: Int?,
    onOk: (LiveChannel) -> Unit, onSetDefault: (LiveChannel) -> Unit, onRemove: (LiveChannel) -> Unit,
    recordActionFor: (LiveChannel) -> MenuAction, mode: GuideMode, recordingBridge: GuideRecordingBridge,
    itemKey: (Int, LiveChannel) -> Any, focusChannel: LiveChannel?, onFocusedChannelChanged: (LiveChannel) -> Unit,
    onClose: () -> Unit, changedMask: Int, changedMask1: Int, defaultMask: Int, composer: Composer, changed: Int,
) {
    // Wraps the FavoritesGuide call in a composable lambda and invokes it as a function of the
    // given composer and changed, so the guide composes into that composer.
    val c: @Composable () -> Unit = {
        FavoritesGuide(
            channels, epgWindows, defaultStreamId, onOk, onSetDefault, onRemove, recordActionFor, mode, recordingBridge,
            itemKey, focusChannel, onFocusedChannelChanged, onClose,
        )
    }
    @Suppress("UNCHECKED_CAST") (c as (Composer, Int) -> Unit)(composer, changed)
}

/**
 * Works like favoritesGuideBody, except that layoutPair arrives untyped and is cast before use.
 */
internal fun epgTimelineBody(
    channels: List<LiveChannel>, epgWindows: Map<Int, List<EpgProgram>>, defaultStreamId: Int?, windowStartEpoch: Long,
    cursorStreamId: Int?, mode: GuideMode, initialFocusIndex: Int?, nowEpoch: Long, layoutPair: Pair<*, *>,
    onOk: (LiveChannel) -> Unit, onSetDefault: (LiveChannel) -> Unit, onRemove: (LiveChannel) -> Unit,
    recordActionFor: (LiveChannel) -> MenuAction, onFocusedChannelChanged: (LiveChannel) -> Unit,
    onCursorMoved: (LiveChannel) -> Unit, modifier: Modifier, changedMask: Int, changedMask1: Int, defaultMask: Int,
    composer: Composer, changed: Int,
) {
    // Unchecked cast: the pair must hold a Dp and an (Int, LiveChannel) -> Any. A wrong component
    // is not caught here, only where EpgTimeline reads it.
    @Suppress("UNCHECKED_CAST") val layout = layoutPair as Pair<Dp, (Int, LiveChannel) -> Any>
    val c: @Composable () -> Unit = {
        EpgTimeline(
            channels, epgWindows, defaultStreamId, windowStartEpoch, cursorStreamId, mode, initialFocusIndex, nowEpoch,
            layout, onOk, onSetDefault, onRemove, recordActionFor, onFocusedChannelChanged, onCursorMoved, modifier,
        )
    }
    @Suppress("UNCHECKED_CAST") (c as (Composer, Int) -> Unit)(composer, changed)
}

/**
 * Takes the channel column width as a Float count of dp and converts it with .dp, so 160f becomes
 * 160.dp.
 */
internal fun epgChannelRowBody(
    channel: LiveChannel, programs: List<EpgProgram>, windowStartEpoch: Long, nowEpoch: Long, isDefault: Boolean,
    scrollState: ScrollState, channelColumnWidth: Float, cursorEpoch: Long?, onOk: () -> Unit,
    onSetDefault: () -> Unit, onRemove: () -> Unit, action: MenuAction, onFocusedChannelChanged: () -> Unit,
    modifier: Modifier, changedMask: Int, changedMask1: Int, defaultMask: Int, composer: Composer, changed: Int,
) {
    val c: @Composable () -> Unit = {
        EpgChannelRow(
            channel, programs, windowStartEpoch, nowEpoch, isDefault, scrollState, channelColumnWidth.dp, cursorEpoch,
            onOk, onSetDefault, onRemove, action, onFocusedChannelChanged, modifier,
        )
    }
    @Suppress("UNCHECKED_CAST") (c as (Composer, Int) -> Unit)(composer, changed)
}
