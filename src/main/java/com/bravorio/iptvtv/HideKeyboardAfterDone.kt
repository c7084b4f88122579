/*
 * Waits 300 ms, then hides the keyboard; a null controller does nothing.
 */
package com.bravorio.iptvtv

import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

internal suspend fun hideKeyboardAfterDone(controller: SoftwareKeyboardController?) {
    delay(300)
    controller?.hide()
}
