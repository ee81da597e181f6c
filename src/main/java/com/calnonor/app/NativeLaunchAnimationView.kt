/*
 * Shows a full-screen launch overlay that plays a muted raw video above the activity's content. It
 * dismisses the overlay only when both a hide request has arrived and playback has completed.
 * MainActivity calls start in onCreate and failOpen on stop or destroy. Playback errors and a 6000
 * ms timeout also remove the overlay. All state is single-instance and touched only on the main
 * thread; calls from other threads are re-posted to it.
 */
package com.calnonor.app

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import kotlin.jvm.JvmStatic

object NativeLaunchAnimationView {
  private const val MAX_LIFETIME_MS = 6000L

  private val mainHandler = Handler(Looper.getMainLooper())
  private var overlay: FrameLayout? = null
  private var videoView: VideoView? = null
  private var timeout: Runnable? = null
  /**
   * Whichever of this flag and hasPlaybackCompleted becomes true second triggers hide.
   */
  private var isHideRequested = false
  private var hasPlaybackCompleted = false

  @JvmStatic
  fun start(activity: MainActivity): Boolean {
    // Returns false when re-posted, since the outcome is not yet known.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post { start(activity) }
      return false
    }

    // A repeat call while the overlay is showing returns true without resetting the flags.
    if (overlay != null) {
      return true
    }

    hasPlaybackCompleted = false
    isHideRequested = false

    val decorView = activity.window.decorView
    val container = decorView as? ViewGroup ?: return false
    val view = FrameLayout(activity)
    view.setBackgroundResource(R.drawable.shunshun_splash_full_bg)
    view.isClickable = false
    view.isFocusable = false
    // The large elevation draws the overlay above sibling views in the decor view.
    view.elevation = 10000f

    // Covers the player with the static background until the first video frame renders.
    val previewView = View(activity)
    previewView.setBackgroundResource(R.drawable.shunshun_splash_full_bg)

    val player = VideoView(activity)
    player.setOnPreparedListener { preparedPlayer ->
      preparedPlayer.isLooping = false
      preparedPlayer.setVolume(0f, 0f)
      player.start()
    }
    player.setOnInfoListener { _, what, _ ->
      if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
        previewView.visibility = View.GONE
      }
      false
    }
    player.setOnCompletionListener {
      hasPlaybackCompleted = true
      if (isHideRequested) {
        hide()
      }
    }
    // Returning true marks the error as handled, so the completion listener does not also fire.
    player.setOnErrorListener { _, _, _ ->
      failOpen()
      true
    }

    view.addView(
      player,
      FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
        Gravity.CENTER,
      ),
    )
    // Added after the player, so it stacks on top of it.
    view.addView(
      previewView,
      FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
      ),
    )
    container.addView(
      view,
      ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
      ),
    )

    overlay = view
    videoView = player
    player.setVideoURI(Uri.parse("android.resource://${activity.packageName}/${R.raw.splash}"))

    timeout = Runnable { failOpen() }
    mainHandler.postDelayed(timeout!!, MAX_LIFETIME_MS)

    return true
  }

  @JvmStatic
  fun requestHide() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post { requestHide() }
      return
    }

    isHideRequested = true
    if (hasPlaybackCompleted) {
      hide()
    }
  }

  @JvmStatic
  fun hide() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post { hide() }
      return
    }

    // With no overlay this returns at once, so repeated calls such as onStop followed by onDestroy
    // do nothing.
    val currentOverlay = overlay ?: return
    timeout?.let { mainHandler.removeCallbacks(it) }
    timeout = null

    // Clearing the listeners stops a late completion or error callback from reaching hide or
    // failOpen after removal.
    videoView?.apply {
      setOnPreparedListener(null)
      setOnInfoListener(null)
      setOnCompletionListener(null)
      setOnErrorListener(null)
      stopPlayback()
    }
    videoView = null
    overlay = null

    (currentOverlay.parent as? ViewGroup)?.removeView(currentOverlay)
  }

  @JvmStatic
  fun failOpen() {
    hide()
  }
}
