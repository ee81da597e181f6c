/*
 * Checks the TIM push bridge: a live_started notification is stored, relaunches MainActivity and
 * is handed to JS once; the client config is null without an app key; and isSupportedOpen accepts
 * only a few exact extension shapes, rejecting extra keys, blank IDs and other variations.
 */
package expo.modules.timpushlivereminder

import android.content.Intent
import com.calnonor.app.BuildConfig
import com.calnonor.app.MainActivity
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.tencent.qcloud.tuicore.TUICore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
class TimPushLiveReminderTest {
  @After
  fun destroy() = reactHost.destroy()

  /**
   * Runs with lazy application loading, so the test can reset the bridge's static state before the
   * app is built.
   */
  @Test
  @LazyApplication(LazyApplication.LazyLoad.ON)
  fun liveStartedNotifyIsStoredLaunchesTheAppAndIsConsumedOnce() {
    // The bridge installs once per JVM (its TUICore listener keeps that app) but Robolectric makes an app per test: reinstall.
    TimPushOpenBridge::class.java.getDeclaredField("installed").apply { isAccessible = true }.setBoolean(null, false)
    (TUICore::class.java.getDeclaredField("subscribers").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    Robolectric.buildActivity(MainActivity::class.java).setup()
    val ext = """{"type":"live_started","roomId":"r1","sessionId":"s1"}"""
    // The event is sent through TUICore directly, as the push SDK would, with the payload under
    // "ext".
    TUICore.notifyEvent("TIMPushNotifyEvent", "TIMPushNotifyEvent", mapOf("ext" to ext))
    val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(MainActivity::class.java.name, started.component?.className)
    // Masking with these two flags checks both are set while allowing others.
    val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
    assertEquals(flags, started.flags and flags)
    // The stored payload comes back unchanged once, then null; these calls are read without await,
    // so they answer at once.
    assertEquals(ext, reactHost.call("TimPushLiveReminder.consumePendingOpen").result)
    assertNull(reactHost.call("TimPushLiveReminder.consumePendingOpen").result)
  }

  @Test
  fun clientConfigIsNullWithABlankAppKey() {
    // Skips the test in builds that have an app key.
    assumeTrue(BuildConfig.TIMPUSH_APP_KEY.isBlank())
    Robolectric.buildActivity(MainActivity::class.java).setup()
    val call = reactHost.call("TimPushLiveReminder.getClientConfig")
    // Checked without await, so the call must answer synchronously.
    assertTrue(call.isSettled)
    assertNull(call.errorCode)
    assertNull(call.result)
  }

  @Test
  fun supportedOpensAreTheThreeExactShapes() {
    // A shared prefix ending in a comma; its delivery ID is padded with spaces.
    val marketing = """"kind":"business","schemaVersion":"3","type":"marketing","marketingDeliveryId":" d1 ","""
    val jump = """"marketingJump":"{\"page\":\"live_room\",\"fallbackPage\":\"home\"}""""
    // Accepted: live_started with exactly its three keys, business with notificationId and
    // recipientUserId and an optional type, and marketing with the string "true", a route and a
    // jump to live_room falling back to home.
    for (ext in listOf(
      """{"type":"live_started","roomId":"r1","sessionId":"s1"}""",
      """{"kind":"business","schemaVersion":"3","notificationId":"n1","recipientUserId":"u1"}""",
      """{"kind":"business","schemaVersion":"3","notificationId":"n1","recipientUserId":"u1","type":"order"}""",
      """{$marketing"notificationId":"d1","isSystemNotification":"true","route":"/notifications",$jump}""",
    )) assertTrue(ext, TimPushOpenBridge.isSupportedOpen(ext))
    // Rejected: an extra key, a blank roomId, an empty notificationId, marketing variants that
    // differ from the accepted one (a boolean flag, another jump page or fallback, a padded
    // notificationId), and text that is not JSON.
    for (ext in listOf(
      """{"type":"live_started","roomId":"r1","sessionId":"s1","extra":"x"}""",
      """{"type":"live_started","roomId":" ","sessionId":"s1"}""",
      """{"kind":"business","schemaVersion":"3","notificationId":"n1","recipientUserId":"u1","extra":"x"}""",
      """{"kind":"business","schemaVersion":"3","notificationId":"","recipientUserId":"u1"}""",
      """{$marketing"notificationId":"d1","isSystemNotification":true,$jump}""",
      """{$marketing"notificationId":"d1","marketingJump":"{\"page\":\"profile\",\"fallbackPage\":\"home\"}"}""",
      """{$marketing"notificationId":"d1","marketingJump":"{\"page\":\"home\",\"fallbackPage\":\"live_room\"}"}""",
      """{$marketing"notificationId":" d1 ",$jump}""",
      "not json",
    )) assertFalse(ext, TimPushOpenBridge.isSupportedOpen(ext))
  }
}
