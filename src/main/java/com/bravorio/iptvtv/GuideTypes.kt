package com.bravorio.iptvtv

/** Where the favorites guide is shown: as the Favorites screen, or beside the reduced live player. */
enum class GuideMode { Standalone, Embedded }

/** The Record entry of one channel in the guide. */
sealed class MenuAction {
    /** Recording can start: [onRecord] records the channel for one of [minuteChoices] minutes. */
    class Record(val minuteChoices: List<Int>, val onRecord: (Int) -> Unit) : MenuAction()

    /** A recording is running, so the guide starts no other. */
    data object Recording : MenuAction()

    /** Recording is off in Settings, or no drive is attached. */
    data object Unavailable : MenuAction()
}
