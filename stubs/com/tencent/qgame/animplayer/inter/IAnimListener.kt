/*
 * Stand-in for VAP's IAnimListener, the callbacks of a playing animation.
 */
package com.tencent.qgame.animplayer.inter

import com.tencent.qgame.animplayer.AnimConfig

interface IAnimListener {
  fun onVideoConfigReady(config: AnimConfig): Boolean

  fun onVideoStart()

  fun onVideoRender(frameIndex: Int, config: AnimConfig?)

  fun onVideoComplete()

  fun onVideoDestroy()

  fun onFailed(errorType: Int, errorMsg: String?)
}
