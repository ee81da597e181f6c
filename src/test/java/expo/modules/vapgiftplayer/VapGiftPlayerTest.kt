/*
 * Drives the VAP gift player through JS calls on its module and reads back the events its view
 * sends. It checks the event order of a play and a stop, the busy error while playing or stopping,
 * file-not-found errors, a failed start freeing the player, endless looping for a negative repeat
 * count, muting of the animation and gift audio, and the contain, cover and contain-bottom layout
 * math.
 */
package expo.modules.vapgiftplayer

import android.os.Looper.getMainLooper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.tencent.qgame.animplayer.AnimView
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VapGiftPlayerTest {
  /**
   * One byte makes the file non-empty, unlike the empty file in the failed-start test.
   */
  private val gift = File.createTempFile("gift", ".mp4").apply { writeBytes(byteArrayOf(1)); deleteOnExit() }

  @Before
  fun start() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    reactHost.view("VapGiftPlayer")
  }

  @After
  fun destroy() = reactHost.destroy()

  private fun call(function: String, vararg args: Any?) =
    reactHost.call("VapGiftPlayer.$function", JSONArray(args.toList())).await()

  private fun play(requestId: Int, file: File = gift) = call("play", requestId, "file://${file.path}")

  /**
   * Events are reduced to "name requestId" so whole sequences compare as strings.
   */
  private fun events() = reactHost.events.filter { it.source == "VapGiftPlayerView" }
    .map { "${it.name} ${(it.body as Map<*, *>)["requestId"]}" }

  /**
   * Moves the main looper's clock so timed playback steps run.
   */
  private fun idle(seconds: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  @Test
  fun playWalksEventsAndStopEndsInOneStopped() {
    assertNull(play(1).errorCode)
    // Three seconds let play 1 finish with onCompleted before play 2 starts.
    idle(3)
    play(2)
    // Stopping play 2 gives a single onStopped in place of onCompleted.
    call("stop")
    idle(3)
    assertEquals(
      listOf("onLoaded 1", "onStarted 1", "onCompleted 1", "onLoaded 2", "onStarted 2", "onStopped 2"),
      events(),
    )
  }

  @Test
  fun playWhileActiveOrStoppingIsBusy() {
    play(1)
    assertEquals("ERR_VAP_PLAYER_BUSY", play(2).errorCode)
    // Stop is not awaited, so play 3 arrives while stopping; its await runs the looper so the stop
    // finishes before play 4.
    reactHost.call("VapGiftPlayer.stop", JSONArray())
    assertEquals("ERR_VAP_PLAYER_BUSY", play(3).errorCode)
    assertNull(play(4).errorCode)
  }

  @Test
  fun unreadableSourcesAreNotFound() {
    // A missing file, an asset URI without a path, a missing asset and a content URI all give the
    // same error.
    for (uri in listOf("file://${gift.path}.missing", "asset://", "asset://missing.mp4", "content://gifts/1")) {
      assertEquals(uri, "ERR_VAP_FILE_NOT_FOUND", call("play", 1, uri).errorCode)
    }
  }

  @Test
  fun failedStartLeavesThePlayerFree() {
    play(1, File.createTempFile("empty", ".mp4").apply { deleteOnExit() })
    val error = reactHost.events.single { it.name == "onError" }.body
    // An empty source is reported as an onError event with code "-1", not as a call error.
    assertEquals(mapOf("requestId" to 1, "code" to "-1", "message" to "The VAP source is empty"), error)
    assertNull(play(2).errorCode)
    assertEquals(listOf("onError 1", "onLoaded 2", "onStarted 2"), events())
  }

  @Test
  fun negativeRepeatCountLoopsEndlessly() {
    // After 60 s there is still no onCompleted, so a negative count keeps looping.
    call("repeatCount", -3)
    play(1)
    idle(60)
    assertEquals(listOf("onLoaded 1", "onStarted 1"), events())
  }

  @Test
  fun liveMutedMutesTheAnimationAndSetsGiftAudioVolume() {
    // Gives the fake media player a 4000 ms duration for the gift file so its audio can be
    // prepared; the listener captures that player.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gift.absolutePath), ShadowMediaPlayer.MediaInfo(4000, 0))
    var audio: ShadowMediaPlayer? = null
    ShadowMediaPlayer.setCreateListener { _, shadow -> audio = shadow }
    call("muted", false)
    call("liveMuted", false)
    play(1)
    val animView = (reactHost.view("VapGiftPlayer") as ViewGroup).getChildAt(0) as AnimView
    // The animation's own sound is muted even with muted false; gift audio plays through the
    // captured media player.
    assertEquals(true, AnimView::class.java.getDeclaredField("mute").apply { isAccessible = true }.get(animView))
    assertEquals(1f, audio!!.leftVolume)
    call("liveMuted", true)
    // liveMuted true drops both channels to 0.
    assertEquals(0f, audio!!.leftVolume)
    assertEquals(0f, audio!!.rightVolume)
  }

  @Test
  fun layoutFitsOrFillsTheView() {
    // Contain takes the smaller scale, min(1000/1920, 1000/1080) ≈ 0.521, giving 1000×562 after
    // truncation; cover takes the larger, ≈ 0.926, giving 1777×1000.
    assertEquals(VapGiftLayout(1000, 562, Gravity.CENTER), calculateVapGiftLayout("contain", 1000, 1000, 1920, 1080))
    assertEquals(VapGiftLayout(1777, 1000, Gravity.CENTER), calculateVapGiftLayout("cover", 1000, 1000, 1920, 1080))
    assertEquals(
      VapGiftLayout(562, 1000, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL),
      calculateVapGiftLayout("contain-bottom", 1000, 1000, 1080, 1920),
    )
    // A zero video width gives a 0×0 centered layout.
    assertEquals(VapGiftLayout(0, 0, Gravity.CENTER), calculateVapGiftLayout("contain", 1000, 1000, 0, 1920))

    val scaleType = VapGiftScaleType().apply { contentMode = "cover" }
    val params = scaleType.getLayoutParam(1000, 1000, 1920, 1080, FrameLayout.LayoutParams(1, 1))
    assertEquals(listOf(1777, 1000, Gravity.CENTER), listOf(params.width, params.height, params.gravity))
    // A zero view size leaves the params unchanged, 1×1.
    val untouched = scaleType.getLayoutParam(0, 0, 1920, 1080, FrameLayout.LayoutParams(1, 1))
    assertEquals(listOf(1, 1), listOf(untouched.width, untouched.height))
    // getRealSize still reports the cover size, so the zero-size call did not overwrite it.
    assertEquals(1777 to 1000, scaleType.getRealSize())
  }
}
