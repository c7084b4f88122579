/*
 * Sets the Compose content once in onCreate, and everything on screen comes from
 * MainActivityContent.
 */
package com.bravorio.iptvtv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/** The launcher activity: shows [MainActivityContent]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MainActivityContent() }
    }
}
