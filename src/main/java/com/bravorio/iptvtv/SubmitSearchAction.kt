/*
 * Wraps everything that submitSearch needs into a zero-argument action, so it can be passed
 * wherever a plain () -> Unit is expected. The query and items are fixed when the action is built,
 * so a changed query or item list needs a new instance.
 */
package com.bravorio.iptvtv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

internal class SubmitSearchAction(
    val focusRequester: FocusRequester,
    val scope: CoroutineScope,
    val query: String,
    val items: List<*>,
    val resultsFocusRequester: FocusRequester,
    val state: MutableState<String?>,
    val keyboardController: SoftwareKeyboardController?,
) : () -> Unit {
    override fun invoke(): Unit = submitSearch(
        focusRequester,
        scope,
        query,
        items,
        resultsFocusRequester,
        state,
        keyboardController,
    )
}
