package com.bravorio.iptvtv

/** Tidies provider titles for display. */
object TitleFormat {

    // "()", "[ ]" and "{}" left behind when a provider blanks a tag such as a year or quality.
    private val emptyBrackets = Regex("""\(\s*\)|\[\s*]|\{\s*}""")
    private val whitespace = Regex("""\s+""")

    /** Drops empty bracket tags, collapses runs of whitespace and trims: " News  [] HD " gives "News HD". */
    fun clean(title: String): String =
        title.replace(emptyBrackets, " ").replace(whitespace, " ").trim()
}
