package com.bravorio.iptvtv

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Switch
import androidx.tv.material3.SwitchDefaults
import androidx.tv.material3.Text
import com.bravorio.iptvtv.theme.FocusDefaults
import com.bravorio.iptvtv.theme.LocalAppColors
import com.bravorio.iptvtv.theme.ScreenColors
import com.bravorio.iptvtv.theme.appCardBorder
import com.bravorio.iptvtv.theme.appCardGlow
import com.bravorio.iptvtv.theme.appCardScale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun SettingsField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    focusRequester: FocusRequester,
    imeAction: ImeAction,
    onDone: () -> Unit,
    onDirectionDown: () -> Boolean,
    isPassword: Boolean = false
) {
    val colors = LocalAppColors.current
    var isFocused by remember { mutableStateOf(false) }

    // Border switches to the accent colour while the text field has focus.
    val borderColor = if (isFocused) colors.vividAccent else MaterialTheme.colorScheme.border

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Use BasicTextField so we can intercept DPAD_DOWN before the IME consumes it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surfaceContainerLow, RoundedCornerShape(8.dp))
                .border(FocusDefaults.outlineWidth, borderColor, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 16.dp)
        ) {
            // The key handler returns true only for a KeyDown of DirectionDown when
            // onDirectionDown also returns true. Every other event, including the matching KeyUp,
            // passes on unconsumed. onDirectionDown is never called for other keys, because the &&
            // chain stops early.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged { isFocused = it.isFocused }
                    // KeyDown-only: Android fires DPAD_DOWN as down+up;
                    // only the down press triggers onDirectionDown.
                    .onPreviewKeyEvent { event ->
                        event.type == KeyEventType.KeyDown &&
                            event.key == Key.DirectionDown && onDirectionDown()
                    },
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.onSurface
                ),
                keyboardOptions = KeyboardOptions(imeAction = imeAction),
                keyboardActions = KeyboardActions(
                    onDone = { onDone() },
                    onNext = { onDone() }
                ),
                singleLine = true,
                visualTransformation = if (isPassword)
                    PasswordVisualTransformation()
                else
                    VisualTransformation.None,
                cursorBrush = SolidColor(colors.vividAccent)
            )
        }
    }
}

/**
 * Primary (filled) action button used for the "Save" / "Update" actions.
 * Carries an optional [onDirectionDown] hook that intercepts DPAD_DOWN key
 * presses. [modifier] is applied to the card so callers can inject a
 * `focusRequester`.
 */
@Composable
internal fun PrimaryActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onDirectionDown: (() -> Boolean)? = null
) {
    // vividAccent pill with black content in every state.
    val buttonShape = RoundedCornerShape(50)
    val colors = LocalAppColors.current
    // Container and content colours are identical in every state. The focused look therefore comes
    // only from scale, border and glow.
    Card(
        onClick = onClick,
        // The key handler is only added when the caller wants DPAD_DOWN
        // interception.
        modifier = if (onDirectionDown != null) {
            modifier.onPreviewKeyEvent { event ->
                event.type == KeyEventType.KeyDown &&
                    event.key == Key.DirectionDown && onDirectionDown()
            }
        } else {
            modifier
        },
        shape = CardDefaults.shape(shape = buttonShape),
        colors = CardDefaults.colors(
            containerColor = colors.vividAccent,
            contentColor = Color.Black,
            focusedContainerColor = colors.vividAccent,
            focusedContentColor = Color.Black,
            pressedContainerColor = colors.vividAccent,
            pressedContentColor = Color.Black
        ),
        scale = appCardScale(),
        border = appCardBorder(buttonShape),
        glow = appCardGlow()
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = 28.dp, vertical = 14.dp)
        )
    }
}

/**
 * Full-width settings row with a label and a switch showing [checked];
 * the row fill lightens on focus.
 */
@Composable
internal fun ToggleRow(
    label: String,
    checked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onDirectionDown: (() -> Boolean)? = null
) {
    val rowShape = RoundedCornerShape(8.dp)
    val vivid = LocalAppColors.current.vividAccent
    val colors = LocalAppColors.current
    // The key handler wraps the caller's modifier before fillMaxWidth. Without onDirectionDown,
    // DPAD_DOWN falls through to default focus search.
    val rowModifier = if (onDirectionDown != null) {
        modifier
            .onPreviewKeyEvent { e ->
                e.type == KeyEventType.KeyDown &&
                    e.key == Key.DirectionDown && onDirectionDown()
            }
            .fillMaxWidth()
    } else {
        modifier.fillMaxWidth()
    }
    Card(
        onClick = onClick,
        modifier = rowModifier,
        shape = CardDefaults.shape(shape = rowShape),
        colors = CardDefaults.colors(
            containerColor = colors.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
            focusedContainerColor = colors.surfaceContainerHigh,
            focusedContentColor = MaterialTheme.colorScheme.onSurface
        ),
        scale = appCardScale(),
        border = appCardBorder(rowShape),
        glow = appCardGlow()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = label, style = MaterialTheme.typography.bodyLarge)
            // onCheckedChange is null, so the switch only displays `checked`. Clicks go to the
            // Card's onClick, and the caller decides the new state.
            Switch(
                checked = checked,
                onCheckedChange = null,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.Black,
                    checkedTrackColor = vivid,
                    uncheckedThumbColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    uncheckedTrackColor = colors.surfaceContainerHighest
                )
            )
        }
    }
}

/** headlineSmall scaled to 0.8x, used for section headers. */
@Composable
internal fun sectionHeaderStyle(): TextStyle {
    val hs = MaterialTheme.typography.headlineSmall
    // Both size and line height are scaled. For example, 24sp over 32sp becomes 19.2sp over
    // 25.6sp.
    return hs.copy(
        fontSize = hs.fontSize * 0.8f,
        lineHeight = hs.lineHeight * 0.8f
    )
}

@Composable
internal fun SectionDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(ScreenColors.sectionDivider)
    )
}

@Composable
internal fun ErrorLogRow(label: String) {
    // Transparent normally, surfaceContainer fill while DPAD focus is on it.
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged sits before focusable() in the chain, so it reports that focusable's state
    // and drives the background fill.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (focused) LocalAppColors.current.surfaceContainer else Color.Transparent,
                RoundedCornerShape(6.dp)
            )
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.error
        )
    }
}

/**
 * Hide the IME after a 300 ms delay, so the focus change requested just
 * before can complete first.
 */
internal fun CoroutineScope.hideKeyboardAfterNav(
    keyboardController: SoftwareKeyboardController?
) {
    launch {
        // 300 ms gives the focus change requested just before time to settle before the IME is
        // hidden.
        delay(300)
        keyboardController?.hide()
    }
}

/**
 * Settings screen: provider credentials, the recording switch, an update
 * section and the recent error log.
 *
 * @param appVersion    Version string shown in the update section.
 * @param info          Non-null when a newer version is available; shows the update section.
 * @param onUpdate      Called when the Update button is clicked.
 */
@Composable
fun SettingsScreen(
    initial: ProviderCredentials,
    onSave: (ProviderCredentials) -> Unit,
    appVersion: String = "0.9",
    info: UpdateInfo? = null,
    onUpdate: () -> Unit = {}
) {
    // remember has no key, so these hold the first `initial` values. A later change to `initial`
    // does not reset text the user is editing.
    var serverUrl by remember { mutableStateOf(initial.serverUrl) }
    var username by remember { mutableStateOf(initial.username) }
    var password by remember { mutableStateOf(initial.password) }

    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current

    // DVR master switch, initialised from RecordingPrefs. The drive-check
    // message is shown below the toggle row while it is set.
    var recordingEnabled by remember { mutableStateOf(RecordingPrefs.isEnabled(context)) }
    // null means no warning row is shown below the toggle.
    var driveCheckMessage by remember { mutableStateOf<String?>(null) }

    // Drive re-check on screen arrival: if recording is on but the drive is
    // no longer available, turn recording off and explain why.
    LaunchedEffect(Unit) {
        // This runs once when the screen enters composition, so it checks the value read from
        // RecordingPrefs at that moment. It does not re-run while the screen stays open.
        if (recordingEnabled && !RecordingStorage.isDriveAvailable(context)) {
            // The preference is persisted before the UI state changes, so the stored value and the
            // switch agree once the message appears.
            RecordingPrefs.setEnabled(context, false)
            recordingEnabled = false
            driveCheckMessage = "Recording was turned off - the USB drive is no longer connected."
        }
    }

    // Focus requesters for DPAD navigation
    val serverUrlFocus = remember { FocusRequester() }
    val usernameFocus = remember { FocusRequester() }
    val passwordFocus = remember { FocusRequester() }
    val saveFocus = remember { FocusRequester() }
    val updateFocus = remember { FocusRequester() }

    // This is the target for DPAD_DOWN from the Save button.
    val recordingFocus = remember { FocusRequester() }

    // Jobs launched here, such as the delayed IME hide, are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    val listState = rememberLazyListState()

    // Auto-focus the Server URL field on arrival, hide the IME that focus
    // may open, then scroll back to the first item.
    LaunchedEffect(Unit) {
        // Focusing a text field can open the IME, so it is hidden 300 ms later. The list is then
        // reset to the first item so the "Provider" header is in view.
        serverUrlFocus.requestFocus()
        delay(300)
        keyboardController?.hide()
        listState.scrollToItem(0)
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 48.dp, vertical = 24.dp),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        item {
            Text(text = "Provider", style = sectionHeaderStyle())
        }

        // Server URL (auto-focused). DPAD_DOWN hops to the next field and
        // hides the IME.
        item {
            SettingsField(
                label = "Server URL", value = serverUrl, onValueChange = { serverUrl = it },
                focusRequester = serverUrlFocus, imeAction = ImeAction.Next,
                onDone = { usernameFocus.requestFocus() },
                onDirectionDown = {
                    // Move focus to the next row, then hide the IME after a
                    // short delay.
                    usernameFocus.requestFocus()
                    scope.hideKeyboardAfterNav(keyboardController)
                    true
                }
            )
        }

        item {
            SettingsField(
                label = "Username", value = username, onValueChange = { username = it },
                focusRequester = usernameFocus, imeAction = ImeAction.Next,
                onDone = { passwordFocus.requestFocus() },
                onDirectionDown = {
                    passwordFocus.requestFocus()
                    scope.hideKeyboardAfterNav(keyboardController)
                    true
                }
            )
        }

        item {
            SettingsField(
                label = "Password", value = password, onValueChange = { password = it },
                focusRequester = passwordFocus, imeAction = ImeAction.Done,
                onDone = { keyboardController?.hide() },
                onDirectionDown = {
                    saveFocus.freeFocus()
                    saveFocus.requestFocus()
                    scope.hideKeyboardAfterNav(keyboardController)
                    true
                },
                isPassword = true
            )
        }

        // Save. DPAD_DOWN moves focus to the recording toggle.
        item {
            PrimaryActionButton(
                text = "Save",
                onClick = {
                    onSave(ProviderCredentials(serverUrl, username, password))
                },
                modifier = Modifier.focusRequester(saveFocus),
                onDirectionDown = {
                    recordingFocus.requestFocus()
                    true
                }
            )
        }

        // ── Recording (DVR master switch) ────────────────────────────────────
        item { SectionDivider() }
        item {
            Text(text = "Recording", style = sectionHeaderStyle())
        }

        item {
            ToggleRow(
                label = "Enable Recording",
                checked = recordingEnabled,
                onClick = {
                    val next = !recordingEnabled
                    if (next && !RecordingStorage.isDriveAvailable(context)) {
                        // Stay off and surface the warning instead.
                        driveCheckMessage = "USB drive not found. Please plug one in to enable the DVR."
                    } else {
                        // A successful toggle clears any earlier warning, whether it came from the
                        // arrival check or from a failed attempt.
                        driveCheckMessage = null
                        recordingEnabled = next
                        RecordingPrefs.setEnabled(context, next)
                    }
                },
                modifier = Modifier.focusRequester(recordingFocus)
            )
        }
        // Warning below the toggle while a drive-check message is set.
        if (driveCheckMessage != null) {
            item {
                // driveCheckMessage is a delegated var, which Kotlin cannot smart-cast. The null
                // check above does not carry into this lambda, hence the elvis fallback.
                Text(
                    text = driveCheckMessage ?: "",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
        // Only shown when the toggle is OFF.
        if (!recordingEnabled) {
            // This hint is shown whenever recording is off, alongside any drive-check warning.
            item {
                Text(
                    text = "A USB drive is required to record.",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // ── Update section ───────────────────────────────────────────────────
        // Only shown when [info] is non-null (new version available).
        if (info != null) {
            item { SectionDivider() }
            item {
                Text(text = "Update", style = sectionHeaderStyle())
            }
            item {
                Text(
                    text = "Current: v$appVersion",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            item {
                Text(
                    text = "Available: v${info.versionName} (${info.title})",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            item {
                PrimaryActionButton(
                    text = "Update",
                    modifier = Modifier.focusRequester(updateFocus),
                    onClick = onUpdate,
                    onDirectionDown = {
                        updateFocus.freeFocus()
                        // Not consumed, so focus search moves down to the error log rows.
                        false
                    }
                )
            }
        }

        // ── Error log ────────────────────────────────────────────────────────
        // Entries recorded in AppLog, one focusable row each, so the list
        // scrolls as the user arrows through it.
        if (AppLog.entries.isNotEmpty()) {
            item { SectionDivider() }
            item {
                Text(
                    text = "Recent errors",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.error
                )
            }
            // Rows have no key, so LazyColumn identifies them by position. Each row is focusable,
            // which lets DPAD reach them and makes the list scroll.
            items(AppLog.entries) { line ->
                ErrorLogRow(label = line.label)
            }
        }
    }
}
