/*
 * Checks MainActivity's start under Robolectric: app class, React and Firebase setup, font scale,
 * splash background, registered modules and the full-screen launch video overlay. The overlay
 * tests cover its life: it hides only once playback has ended and JS has asked, in either order,
 * and it also goes on a video error, after a 6 s timeout and when the activity stops. Every test
 * starts through start(), and tearDown destroys both the activity and the React host so the next
 * test builds them afresh.
 */
package com.calnonor.app

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import expo.modules.splashscreen.SplashScreenManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private lateinit var controller: ActivityController<MainActivity>

  private fun start(): MainActivity {
    NativeLaunchAnimationView.hide() // an earlier test class's activity may still hold the process's overlay
    controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    return controller.get()
  }

  /**
   * The overlay is recognized as a direct child of the decor view that is a FrameLayout with
   * elevation 10000.
   */
  private fun overlays(activity: MainActivity) =
    (activity.window.decorView as ViewGroup).let { decor -> (0 until decor.childCount).map(decor::getChildAt) }
      .filterIsInstance<FrameLayout>().filter { it.elevation == 10000f }

  private fun overlay(activity: MainActivity) = overlays(activity).firstOrNull()

  /**
   * Fails with a null error if no overlay is showing; the video is expected as the overlay's first
   * child.
   */
  private fun video(activity: MainActivity) = shadowOf(overlay(activity)!!.getChildAt(0) as VideoView)

  private fun hideFromJs() = reactHost.call("NativeLaunchAnimation.hideNativeLaunchAnimation").await()

  @After
  fun tearDown() {
    // The activity is destroyed before the host so no live activity is left holding the host.
    controller.destroy()
    reactHost.destroy()
  }

  @Test
  fun startsTheAppWithItsModulesAndTheLaunchOverlay() {
    // Set to 1.3 before start so the later check for 1.0 shows the activity resets the font scale.
    RuntimeEnvironment.setFontScale(1.3f)
    val activity = start()

    assertTrue(activity.application is MainApplication)
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    // Waits for the background Firebase init threads so the Firebase assertions below see a
    // finished setup.
    Thread.getAllStackTraces().keys.filter { it.name == "FirebaseInit" }.forEach { it.join() }
    assertEquals("placeholder-project", FirebaseApp.getInstance().options.projectId)
    assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled())
    assertTrue(DefaultNewArchitectureEntryPoint.fabricEnabled)
    assertFalse(SplashScreenManager.isShown)
    assertEquals(1.0f, activity.resources.configuration.fontScale)
    assertEquals(R.drawable.shunshun_splash_full_bg, shadowOf(shadowOf(activity.window).backgroundDrawable).createdFromResId)
    assertNotNull(reactHost.nativeModule("NativeLaunchAnimation"))
    listOf("DomesticVendorPush", "NativePayments", "TimPushLiveReminder", "VapGiftPlayer", "VoiceRoomForegroundService", "WechatOpenSdk")
      .forEach { assertNotNull(it, reactHost.expoModule(it)) }
    assertEquals("android.resource://com.calnonor.app/${R.raw.splash}", video(activity).videoURIString)

    val intent = Intent(Intent.ACTION_VIEW)
    // A new intent must replace the activity's intent.
    controller.newIntent(intent)
    assertSame(intent, activity.intent)

    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun overlayHidesOnceBothPlaybackEndedAndJsAskedInEitherOrder() {
    val activity = start()
    // JS asks first; the overlay must stay until playback completes.
    hideFromJs()
    assertNotNull(overlay(activity))
    video(activity).onCompletionListener.onCompletion(null)
    assertNull(overlay(activity))

    // Second round in the other order: playback ends first, and the overlay waits for JS.
    NativeLaunchAnimationView.start(activity)
    video(activity).onCompletionListener.onCompletion(null)
    assertNotNull(overlay(activity))
    hideFromJs()
    assertNull(overlay(activity))
  }

  @Test
  fun overlayGoesOnErrorTimeoutAndStopButNotOnASecondStart() {
    val activity = start()
    val shown = overlay(activity)
    // A second start while shown returns true but keeps the same overlay, with no second one
    // added.
    assertTrue(NativeLaunchAnimationView.start(activity))
    assertSame(shown, overlay(activity))
    assertEquals(1, overlays(activity).size)
    video(activity).onErrorListener.onError(null, 1, 0)
    assertNull(overlay(activity))

    NativeLaunchAnimationView.start(activity)
    // 5999 ms is one short of the 6000 ms timeout, so the overlay is still there; one more ms
    // removes it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5999))
    assertNotNull(overlay(activity))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
    assertNull(overlay(activity))

    NativeLaunchAnimationView.start(activity)
    // Stopping the activity removes a showing overlay.
    controller.pause().stop()
    assertNull(overlay(activity))
  }
}
