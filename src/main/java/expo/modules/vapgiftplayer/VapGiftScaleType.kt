/*
 * Hooks aspect-ratio math into the player: each layout pass runs calculateVapGiftLayout with
 * contentMode, writes the result into the given params and caches its size for getRealSize.
 */
package expo.modules.vapgiftplayer

import android.widget.FrameLayout

import com.tencent.qgame.animplayer.util.IScaleType

class VapGiftScaleType : IScaleType {
  var contentMode: String = "contain"

  private var currentRealSize: Pair<Int, Int> = 0 to 0

  override fun getLayoutParam(
    layoutWidth: Int,
    layoutHeight: Int,
    videoWidth: Int,
    videoHeight: Int,
    layoutParams: FrameLayout.LayoutParams
  ): FrameLayout.LayoutParams {
    val layout = calculateVapGiftLayout(contentMode, layoutWidth, layoutHeight, videoWidth, videoHeight)
    // A zero size means some input dimension was unknown, so the params go back untouched and the
    // last real size is kept.
    if (layout.width > 0 && layout.height > 0) {
      layoutParams.width = layout.width
      layoutParams.height = layout.height
      layoutParams.gravity = layout.gravity
      currentRealSize = layout.width to layout.height
    }

    return layoutParams
  }

  override fun getRealSize(): Pair<Int, Int> = currentRealSize
}
