/*
 * Renders the username field, the middle step between server URL and password, storing each edit
 * in username and moving focus to the password field when the user leaves it.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import kotlinx.coroutines.CoroutineScope

internal class UsernameItem(private val usernameFocus: FocusRequester, private val coroutineScope: CoroutineScope, private val keyboardController: SoftwareKeyboardController?, private val username: MutableState<String>, private val passwordFocus: FocusRequester) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // The down key requests password focus, then hides the keyboard and returns true to mark the
    // key handled. The keyboard's Next action only moves focus and leaves the keyboard shown.
    SettingsField(label = "Username", value = username.value, onValueChange = { username.value = it }, focusRequester = usernameFocus, imeAction = ImeAction.Next, onDone = { passwordFocus.requestFocus() }, onDirectionDown = {
  passwordFocus.requestFocus()
  coroutineScope.hideKeyboardAfterNav(keyboardController)
  true
})
  }
}
