/*
 * Wraps settingsScreenItems as a Function1 over LazyListScope, so the whole settings list content
 * can be passed where a LazyListScope.() -> Unit block is expected. It captures every state
 * holder, focus requester and callback the items need, including the focus chain from server URL
 * through username, password and Save to the recording toggle.
 */
package com.bravorio.iptvtv

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/**
 * All values are captured at construction; the MutableState holders are shared references, so
 * edits made by the items reach the code that created them.
 */
internal class SettingsScreenItemsLambda(private val updateInfo: UpdateInfo?, private val serverUrlFocus: FocusRequester, private val coroutineScope: CoroutineScope, private val keyboardController: SoftwareKeyboardController?, private val serverUrl: MutableState<String>, private val usernameFocus: FocusRequester, private val username: MutableState<String>, private val passwordFocus: FocusRequester, private val password: MutableState<String>, private val saveFocus: FocusRequester, private val onSave: (ProviderCredentials) -> Unit, private val recordingToggleFocus: FocusRequester, private val context: Context, private val adbHelperLoaded: MutableState<Boolean>, private val preLaunchCode: MutableState<String?>, private val title: String, private val onBack: () -> Unit, private val backFocus: FocusRequester) : Function1<LazyListScope, Unit> {
  override fun invoke(listScope: LazyListScope) {
    // Arguments follow constructor order with the list scope last. Swapping two parameters of the
    // same type, such as the FocusRequesters or MutableState<String> values, would still compile
    // but would wire focus or text to the wrong field.
    settingsScreenItems(updateInfo, serverUrlFocus, coroutineScope, keyboardController, serverUrl, usernameFocus, username, passwordFocus, password, saveFocus, onSave, recordingToggleFocus, context, adbHelperLoaded, preLaunchCode, title, onBack, backFocus, listScope)
  }
}
