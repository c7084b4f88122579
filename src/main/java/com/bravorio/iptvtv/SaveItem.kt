/*
 * Renders the Save button, which builds ProviderCredentials from the three shared text states and
 * passes them to onSave.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class SaveItem(private val onSave: (ProviderCredentials) -> Unit, private val saveFocus: FocusRequester, private val serverUrl: MutableState<String>, private val username: MutableState<String>, private val password: MutableState<String>, private val recordingToggleFocus: FocusRequester) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // Pressing down moves focus to the recording toggle and returns true, so the key counts as
    // handled.
    PrimaryActionButton(
        "Save",
        {
  // Server URL and username are trimmed, so "  host:80 " is sent as "host:80", while the password
  // is passed exactly as typed, keeping any leading or trailing spaces.
  onSave(
    ProviderCredentials(
      serverUrl = serverUrl.value.trim(),
      username = username.value.trim(),
      password = password.value,
    ),
  )
}, modifier = Modifier.focusRequester(saveFocus), onDirectionDown = {
  recordingToggleFocus.requestFocus()
  true
})
  }
}
