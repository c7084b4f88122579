/*
 * Steps a guide cursor to the programme after, or before, the one it is in, judged by start time.
 */
package com.bravorio.iptvtv

/**
 * The programme after the one under [cursorEpoch]: the first to start after it, or null when
 * none does.
 */
internal fun nextProgram(programs: List<EpgProgram>, cursorEpoch: Long): EpgProgram? =
    programs.filter { it.startEpoch > cursorEpoch }.minByOrNull { it.startEpoch }

/**
 * The programme before the one under [cursorEpoch] (or before [cursorEpoch] itself in a gap). One
 * that ended by [windowStartEpoch] lies before the guide's window and gives null.
 */
internal fun previousProgram(programs: List<EpgProgram>, cursorEpoch: Long, windowStartEpoch: Long): EpgProgram? {
    // With programmes 0 to 1800 and 1800 to 3600 and the cursor at 2700, underStart is 1800, so
    // the previous programme is the first one. A windowStartEpoch of 1800 or later gives null
    // instead.
    val underStart = programs.firstOrNull { it.startEpoch <= cursorEpoch && cursorEpoch < it.endEpoch }?.startEpoch
        ?: cursorEpoch
    return programs.filter { it.startEpoch < underStart && it.endEpoch > windowStartEpoch }.maxByOrNull { it.startEpoch }
}
