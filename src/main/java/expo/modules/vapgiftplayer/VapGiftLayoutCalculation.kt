/*
 * Fits a video into a view by aspect ratio and returns the child size and gravity that
 * VapGiftScaleType applies.
 */
package expo.modules.vapgiftplayer

import android.view.Gravity

internal fun calculateVapGiftLayout(
  contentMode: String,
  layoutWidth: Int,
  layoutHeight: Int,
  videoWidth: Int,
  videoHeight: Int
): VapGiftLayout {
  // Any non-positive dimension yields 0x0, which the scale type treats as leaving the params
  // unchanged.
  if (layoutWidth <= 0 || layoutHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
    return VapGiftLayout(0, 0, Gravity.CENTER)
  }

  val viewRatio = layoutWidth.toFloat() / layoutHeight.toFloat()
  val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()
  // Cover fills the view, while contain, contain-bottom and any other mode fit inside it. Example:
  // a 1000x1000 view (ratio 1.0) and a 1920x1080 video (1.78) under contain give false, so the
  // result is 1000x562; under cover they give true, so the result is 1777x1000.
  val widthIsLimiting = when (contentMode) {
    "cover" -> viewRatio < videoRatio
    else -> viewRatio > videoRatio
  }

  val targetWidth = if (widthIsLimiting) (layoutHeight.toFloat() * videoRatio).toInt() else layoutWidth
  val targetHeight = if (widthIsLimiting) layoutHeight else (layoutWidth.toFloat() / videoRatio).toInt()
  val gravity = if (contentMode == "contain-bottom") {
    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
  } else {
    Gravity.CENTER
  }

  return VapGiftLayout(targetWidth, targetHeight, gravity)
}
