/*
 * Moves input focus to the node that the given guide FocusRequester is attached to.
 */
package com.bravorio.iptvtv

import androidx.compose.ui.focus.FocusRequester

internal fun requestGuideFocus(guideFocusRequester: FocusRequester) {
  guideFocusRequester.requestFocus()
}
