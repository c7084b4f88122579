/*
 * Renders the server URL field that begins the credential fields, storing each edit in serverUrl
 * and moving focus on to the username field when the user leaves it.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import kotlinx.coroutines.CoroutineScope

internal class ServerUrlItem(private val serverUrlFocus: FocusRequester, private val coroutineScope: CoroutineScope, private val keyboardController: SoftwareKeyboardController?, private val serverUrl: MutableState<String>, private val usernameFocus: FocusRequester) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // With ImeAction.Next, the keyboard's action key only moves focus to username and leaves the
    // keyboard shown for further typing. The down key instead moves focus and also hides the
    // keyboard through the coroutine scope.
    SettingsField(label = "Server URL (e.g. http://host:port)", value = serverUrl.value, onValueChange = { serverUrl.value = it }, focusRequester = serverUrlFocus, imeAction = ImeAction.Next, onDone = { usernameFocus.requestFocus() }, onDirectionDown = {
  // Move to the next field, hide the keyboard and consume the event.
  usernameFocus.requestFocus()
  coroutineScope.hideKeyboardAfterNav(keyboardController)
  true
})
  }
}
