package com.bravorio.iptvtv

// No content type is set for these items.
internal class EpgTimelineItemContentType(private val items: List<LiveChannel>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Still throws for an index outside items; the channel itself is unused.
        items[index]
        return null
    }
}
