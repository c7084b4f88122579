package com.bravorio.iptvtv

import androidx.compose.runtime.Composable
import com.bravorio.iptvtv.theme.IptvTvTheme

/** The app's compose entry point: [MainScreen] inside [IptvTvTheme]. */
@Composable
fun MainActivityContent() {
    // The theme wraps MainScreen, so everything beneath it reads IptvTvTheme's values.
    IptvTvTheme {
        com.bravorio.iptvtv.MainScreen()
    }
}
