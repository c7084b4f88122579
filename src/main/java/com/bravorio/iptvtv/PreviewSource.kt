/*
 * Sealed preview source type with a single case that holds a stream URL.
 */
package com.bravorio.iptvtv

internal sealed class PreviewSource {
  data class OwnPlayer(
    val streamUrl: String,
  ) : PreviewSource()
}
