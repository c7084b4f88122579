/*
 * A zero-argument action that requests focus first, then passes its fixed term to onQueryChange.
 */
package com.bravorio.iptvtv

import androidx.compose.ui.focus.FocusRequester

internal class RequestFocusAndQuery(
    val focusRequester: FocusRequester,
    val onQueryChange: (String) -> Unit,
    val term: String,
) : () -> Unit {
    override fun invoke() {
        focusRequester.requestFocus()
        onQueryChange(term)
    }
}
