/*
 * An Expo native view that plays VAP gift animations through an embedded AnimView, with an
 * optional separate MediaPlayer for the sound track. play checks the source, claims a request id
 * under requestLock, sets up looping, mute, scale and audio, then starts the animation. Listener
 * callbacks claim that id under the same lock and send the matching event on the main thread. stop
 * moves the active id into stoppingRequestId so the later destroy callback reports onStopped. A
 * new play is refused until both ids are cleared.
 */
package expo.modules.vapgiftplayer

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.LinearLayout
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import java.io.File

class VapGiftPlayerView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  override val shouldUseAndroidLayout: Boolean = true

  private val mainHandler = Handler(Looper.getMainLooper())
  private val requestLock = Any()
  private val animView = AnimView(context)
  private val vapGiftScaleType = VapGiftScaleType()

  /**
   * Both request ids are guarded by requestLock and are read or cleared only through the lock or
   * the helper methods at the end.
   */
  private var activeRequestId: Int? = null
  private var stoppingRequestId: Int? = null
  /**
   * These flags make onLoaded and onStarted fire at most once per request. play resets them.
   */
  private var emittedStart = false
  private var emittedLoaded = false

  private var giftAudio: MediaPlayer? = null
  private var audioRequestId: Int? = null
  private var audioPrepared = false
  /**
   * This holds elapsedRealtime taken when the video start is seen on the main thread.
   * startPreparedAudio uses it to skip the audio ahead by the time already played.
   */
  private var audioStartedAt: Long? = null

  var sourceUri: String = ""
  var repeatCount: Int = 1
  var muted: Boolean = true
  /**
   * A non-null value moves sound to the separate MediaPlayer and mutes AnimView. The setter
   * changes the volume live: true gives 0, while false or null gives 1.
   */
  var liveMuted: Boolean? = null
    set(value) {
      field = value
      val volume = if (value == true) 0f else 1f
      giftAudio?.setVolume(volume, volume)
    }

  var contentMode: String = "contain"
    set(value) {
      field = value
      applyContentMode()
    }

  internal val onLoaded by EventDispatcher<Map<String, Any>>()
  internal val onStarted by EventDispatcher<Map<String, Any>>()
  internal val onCompleted by EventDispatcher<Map<String, Any>>()
  internal val onStopped by EventDispatcher<Map<String, Any>>()
  internal val onError by EventDispatcher<Map<String, Any>>()

  init {
    animView.layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT
    )
    animView.setBackgroundColor(Color.TRANSPARENT)
    animView.setAnimListener(createAnimListener())
    addView(animView)
    setBackgroundColor(Color.TRANSPARENT)
    clipChildren = true
    clipToPadding = true
    isClickable = false
    isFocusable = false
    applyContentMode()
  }

  /**
   * Blank overrides fall back to sourceUri. The contentMode override applies only to this play and
   * is not stored in the property.
   */
  fun play(requestId: Int, sourceUriOverride: String? = null, mutedOverride: Boolean? = null, contentModeOverride: String? = null) {
    val resolvedUri = sourceUriOverride?.takeIf { it.isNotBlank() } ?: sourceUri
    val source = resolveSource(resolvedUri)
    // After stop(emitEvent = true), stoppingRequestId stays set until onVideoDestroy takes it, so
    // a play issued in that gap throws ERR_VAP_PLAYER_BUSY.
    if (animView.isRunning || currentRequestId() != null || currentStoppingRequestId() != null) {
      throw CodedException(
        "ERR_VAP_PLAYER_BUSY",
        "The Android VAP player is still stopping the previous animation.",
        null
      )
    }

    synchronized(requestLock) {
      activeRequestId = requestId
      stoppingRequestId = null
      emittedStart = false
      emittedLoaded = false
    }
    animView.setLoop(nativeRepeatCount())
    stopGiftAudio()
    if (liveMuted != null) {
      prepareGiftAudio(source, requestId)
    }
    // When liveMuted is set, AnimView is always muted because the MediaPlayer carries the sound.
    // Otherwise mutedOverride wins over muted.
    animView.setMute(if (liveMuted != null) true else mutedOverride ?: muted)
    applyContentMode(contentModeOverride ?: contentMode)

    try {
      when (source) {
        is PlaybackSource.Asset -> animView.startPlay(context.assets, source.path)
        is PlaybackSource.FilePath -> animView.startPlay(source.file)
      }
    } catch (throwable: Throwable) {
      // This rolls back the claimed ids so a failed start does not leave later plays rejected as
      // busy.
      stopGiftAudio()
      synchronized(requestLock) {
        activeRequestId = null
        stoppingRequestId = null
      }
      throw throwable
    }
  }

  fun stop(emitEvent: Boolean) {
    stopGiftAudio()
    synchronized(requestLock) {
      val current = activeRequestId
      activeRequestId = null
      // When emitEvent is false, both ids are cleared, so onVideoDestroy finds nothing and sends
      // no onStopped.
      stoppingRequestId = if (emitEvent) current else null
    }
    animView.stopPlay()
  }

  fun destroy() {
    stop(emitEvent = false)
    animView.setAnimListener(null)
  }

  override fun onDetachedFromWindow() {
    stop(emitEvent = false)
    super.onDetachedFromWindow()
  }

  private fun createAnimListener(): IAnimListener {
    return object : IAnimListener {
      /**
       * The return value is whether a request is still active, even when onLoaded was already sent
       * and nothing new is dispatched.
       */
      override fun onVideoConfigReady(config: AnimConfig): Boolean {
        val requestId = synchronized(requestLock) {
          val current = activeRequestId
          if (current != null && !emittedLoaded) {
            emittedLoaded = true
            current
          } else {
            null
          }
        } ?: return currentRequestId() != null

        dispatchOnMain {
          onLoaded.invoke(
            mapOf(
              "requestId" to requestId
            )
          )
        }
        return currentRequestId() != null
      }

      override fun onVideoStart() {
        val requestId = synchronized(requestLock) {
          val current = activeRequestId
          if (current != null && !emittedStart) {
            emittedStart = true
            current
          } else {
            null
          }
        } ?: return

        dispatchOnMain {
          // This checks again because a stop or a new play may have run before the posted block.
          // Starting audio on a stale request would play the wrong sound.
          if (currentRequestId() != requestId) return@dispatchOnMain
          audioStartedAt = SystemClock.elapsedRealtime()
          startPreparedAudio()
          onStarted.invoke(
            mapOf(
              "requestId" to requestId
            )
          )
        }
      }

      override fun onVideoRender(frameIndex: Int, config: AnimConfig?) = Unit

      override fun onVideoComplete() {
        // Taking the id clears it, so a following onVideoDestroy finds no id and does not also
        // send onStopped.
        val requestId = takeActiveRequest() ?: return
        dispatchOnMain {
          if (audioRequestId == requestId) {
            stopGiftAudio()
          }
          onCompleted.invoke(
            mapOf(
              "requestId" to requestId
            )
          )
        }
      }

      override fun onVideoDestroy() {
        // The stopping id is preferred, so an explicit stop reports onStopped. Without one, a
        // destroy during active playback takes the active id.
        val requestId = takeStoppingRequest() ?: takeActiveRequest() ?: return
        dispatchOnMain {
          if (audioRequestId == requestId) {
            stopGiftAudio()
          }
          onStopped.invoke(
            mapOf(
              "requestId" to requestId
            )
          )
        }
      }

      override fun onFailed(errorType: Int, errorMsg: String?) {
        // The error code is errorType as a string. A null message becomes "VAP playback failed".
        val requestId = takeActiveRequest() ?: return
        dispatchOnMain {
          if (audioRequestId == requestId) {
            stopGiftAudio()
          }
          onError.invoke(
            mapOf(
              "requestId" to requestId,
              "code" to errorType.toString(),
              "message" to (errorMsg ?: "VAP playback failed")
            )
          )
        }
      }
    }
  }

  // Plays the animation's sound track through a separate MediaPlayer, kept in step with the video start.
  private fun prepareGiftAudio(source: PlaybackSource, requestId: Int) {
    val player = MediaPlayer()
    giftAudio = player
    audioRequestId = requestId
    try {
      when (source) {
        is PlaybackSource.Asset -> context.assets.openFd(source.path).use { descriptor ->
          player.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
        }
        is PlaybackSource.FilePath -> player.setDataSource(source.file.absolutePath)
      }
      val volume = if (liveMuted == true) 0f else 1f
      player.setVolume(volume, volume)
      // repeatCount 0 loops the player natively. Otherwise the completion listener replays it:
      // with repeatCount 3, completions 1 and 2 restart and the third ends playback.
      player.isLooping = repeatCount == 0
      var completedLoops = 0
      player.setOnCompletionListener {
        completedLoops++
        if (currentRequestId() == requestId && completedLoops < repeatCount) {
          player.seekTo(0)
          player.start()
        }
      }
      player.setOnPreparedListener {
        // A player already replaced or released, or a request that is no longer active, is
        // ignored.
        if (giftAudio === player && currentRequestId() == requestId) {
          audioPrepared = true
          startPreparedAudio()
        }
      }
      // Returning true marks the error as handled, so the completion listener is not triggered for
      // it.
      player.setOnErrorListener { _, _, _ ->
        if (giftAudio === player) {
          stopGiftAudio()
        }
        true
      }
      player.prepareAsync()
    } catch (error: Exception) {
      // Any setup failure drops the audio only, and the video keeps playing with AnimView muted.
      stopGiftAudio()
    }
  }

  // Starts audio only once it is prepared and the video has started, skipping ahead by the time already played.
  private fun startPreparedAudio() {
    // This is called from both the prepared listener and onVideoStart. Only the second call, once
    // both conditions hold, starts playback.
    val player = giftAudio ?: return
    val startedAt = audioStartedAt ?: return
    if (!audioPrepared) return
    // For example, elapsed 1500 ms with duration 1000 seeks to 500. With repeatCount 1, the same
    // case returns early because the single pass is already over.
    val elapsed = (SystemClock.elapsedRealtime() - startedAt).toInt()
    if (player.duration > 0 && elapsed >= player.duration && repeatCount == 1) return
    if (elapsed > 0 && player.duration > 0) {
      player.seekTo(elapsed % player.duration)
    }
    player.start()
  }

  private fun stopGiftAudio() {
    // Fields are cleared before release so pending callbacks from this player fail their giftAudio
    // identity checks.
    val player = giftAudio
    giftAudio = null
    audioRequestId = null
    audioPrepared = false
    audioStartedAt = null
    player?.release()
  }

  private fun resolveSource(uri: String): PlaybackSource {
    return when {
      uri.startsWith(ASSET_URI_PREFIX) -> {
        val path = uri.removePrefix(ASSET_URI_PREFIX)
        if (path.isBlank()) {
          throw fileNotFound(uri)
        }
        try {
          // The stream is opened and closed at once only to confirm that the asset exists.
          context.assets.open(path).use { }
        } catch (throwable: Exception) {
          throw fileNotFound(uri, throwable)
        }
        PlaybackSource.Asset(path)
      }
      else -> {
      val parsed = Uri.parse(uri)
      if (parsed.scheme != "file") {
        throw fileNotFound(uri)
      }
      val file = parsed.path?.let(::File)
      if (file == null || !file.isFile || !file.canRead()) {
        throw fileNotFound(uri)
      }
      PlaybackSource.FilePath(file)
      }
    }
  }

  private fun fileNotFound(uri: String, cause: Throwable? = null): CodedException {
    return CodedException(
      "ERR_VAP_FILE_NOT_FOUND",
      "VAP resource is not a readable local file: $uri",
      cause
    )
  }

  // repeatCount=0 (infinite) maps to Int.MAX_VALUE.
  private fun nativeRepeatCount(): Int {
    return if (repeatCount == 0) Int.MAX_VALUE else repeatCount
  }

  /**
   * This writes the mode into the shared scale type and hands it back to AnimView so the new mode
   * is applied.
   */
  private fun applyContentMode(value: String = contentMode) {
    vapGiftScaleType.contentMode = value
    animView.setScaleType(vapGiftScaleType)
  }

  private fun currentRequestId(): Int? = synchronized(requestLock) { activeRequestId }

  private fun currentStoppingRequestId(): Int? = synchronized(requestLock) { stoppingRequestId }

  /**
   * Reading and clearing in one locked step means only one callback can claim a given id and emit
   * its terminal event.
   */
  private fun takeActiveRequest(): Int? = synchronized(requestLock) {
    activeRequestId.also { activeRequestId = null }
  }

  private fun takeStoppingRequest(): Int? = synchronized(requestLock) {
    stoppingRequestId.also { stoppingRequestId = null }
  }

  /**
   * The work runs inline when already on the main thread, and is posted through mainHandler
   * otherwise.
   */
  private fun dispatchOnMain(work: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      work()
    } else {
      mainHandler.post(work)
    }
  }

  private sealed interface PlaybackSource {
    data class Asset(val path: String) : PlaybackSource
    data class FilePath(val file: File) : PlaybackSource
  }

  private companion object {
    const val ASSET_URI_PREFIX = "asset://"
  }
}
