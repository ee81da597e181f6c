/*
 * Stand-in for VAP's IScaleType, which places the animation inside its view.
 */
package com.tencent.qgame.animplayer.util

import android.widget.FrameLayout

interface IScaleType {
  fun getLayoutParam(
    layoutWidth: Int,
    layoutHeight: Int,
    videoWidth: Int,
    videoHeight: Int,
    layoutParams: FrameLayout.LayoutParams,
  ): FrameLayout.LayoutParams

  fun getRealSize(): Pair<Int, Int>
}
