/*
 * Renders the masked password field of the settings list, writing each edit straight into the
 * shared password state and handing focus on to the Save button when the user leaves the field.
 */
package com.bravorio.iptvtv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import kotlinx.coroutines.CoroutineScope

internal class PasswordItem(private val passwordFocus: FocusRequester, private val keyboardController: SoftwareKeyboardController?, private val coroutineScope: CoroutineScope, private val password: MutableState<String>, private val saveFocus: FocusRequester) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // The keyboard's Done action hides the keyboard before moving focus to Save, while the down
    // key moves focus first, hides the keyboard through the coroutine scope and returns true so
    // the key counts as handled.
    SettingsField(label = "Password", value = password.value, onValueChange = { password.value = it }, focusRequester = passwordFocus, imeAction = ImeAction.Done, onDone = {
  keyboardController?.hide()
  saveFocus.requestFocus()
}, onDirectionDown = {
  saveFocus.requestFocus()
  coroutineScope.hideKeyboardAfterNav(keyboardController)
  true
}, isPassword = true)
  }
}
