/*
 * Stand-in for VAP's AnimView (a video renderer). Only the members the gift player calls; the
 * playback walk-through is filled in with the VAP issue.
 */
package com.tencent.qgame.animplayer

import android.content.Context
import android.content.res.AssetManager
import android.widget.FrameLayout
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.IScaleType
import java.io.File

open class AnimView(context: Context) : FrameLayout(context) {
  private var listener: IAnimListener? = null
  private var scaleType: IScaleType? = null
  private var loop = 1
  private var mute = false

  var isRunning = false
    private set

  fun setAnimListener(listener: IAnimListener?) {
    this.listener = listener
  }

  fun setLoop(playLoop: Int) {
    loop = playLoop
  }

  fun setMute(isMute: Boolean) {
    mute = isMute
  }

  fun setScaleType(type: IScaleType) {
    scaleType = type
  }

  fun startPlay(assetManager: AssetManager, assetsPath: String) = Unit

  fun startPlay(file: File) = Unit

  fun stopPlay() = Unit
}
