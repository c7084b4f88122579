/*
 * Two player layouts: fullscreen, or a reduced view shown with the guide.
 */
package com.bravorio.iptvtv

enum class PlayerViewMode {
  Fullscreen,
  ReducedWithGuide
}
