/*
 * Stand-in for VAP's AnimView (a video renderer). Only the members the gift player calls. It
 * decodes nothing: a play walks the listener through config ready, start, `loop` plays of
 * LOOP_MS each on the main looper, then complete and destroy; an empty source fails instead.
 * stopPlay ends in destroy, posted like the player's own teardown.
 */
package com.tencent.qgame.animplayer

import android.content.Context
import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.IScaleType
import java.io.File

open class AnimView(context: Context) : FrameLayout(context) {
  private val handler = Handler(Looper.getMainLooper())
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

  fun startPlay(assetManager: AssetManager, assetsPath: String) =
    play(assetManager.open(assetsPath).use { it.read() } < 0)

  fun startPlay(file: File) = play(file.inputStream().use { it.read() } < 0)

  fun stopPlay() {
    if (!isRunning) return
    handler.removeCallbacksAndMessages(null)
    handler.post(::destroy)
  }

  private fun play(empty: Boolean) {
    isRunning = true
    handler.post {
      when {
        empty -> {
          listener?.onFailed(-1, "The VAP source is empty")
          destroy()
        }
        listener?.onVideoConfigReady(AnimConfig()) == false -> destroy()
        else -> {
          listener?.onVideoStart()
          playLoop(loop)
        }
      }
    }
  }

  private fun playLoop(remaining: Int) {
    handler.postDelayed({
      if (remaining > 1) {
        playLoop(remaining - 1)
      } else {
        listener?.onVideoComplete()
        destroy()
      }
    }, LOOP_MS)
  }

  private fun destroy() {
    isRunning = false
    listener?.onVideoDestroy()
  }

  private companion object {
    const val LOOP_MS = 2000L
  }
}
