/*
 * Checks how notification data reaches JS: a new intent sends one empty event and the data waits
 * for consumeNotificationIntent, a launch intent's known extras are taken and stripped, the queue
 * drops duplicates, keeps at most 64 entries and expires them after 30 s, and the extras filter
 * keeps known keys.
 */
package expo.modules.domesticvendorpush

import android.content.Intent
import android.os.Bundle
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DomesticVendorPushTest {
  @After
  fun destroy() = reactHost.destroy()

  /**
   * Each consume removes what it returns; an empty map means nothing is waiting.
   */
  private fun consume() = reactHost.call("DomesticVendorPush.consumeNotificationIntent").await().result

  @Test
  fun newIntentReachesJsAndIsConsumedOnce() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val intent = Intent().putExtra("title", "Hi").putExtra("route", "/live")
    controller.newIntent(intent)
    // The same intent twice yields one event and one stored entry.
    controller.newIntent(intent)
    assertEquals(
      listOf("onNotificationIntent" to emptyMap<String, Any?>()),
      reactHost.events.filter { it.source == "DomesticVendorPush" }.map { it.name to it.body },
    )
    assertEquals(mapOf("title" to "Hi", "route" to "/live"), consume())
    assertEquals(emptyMap<String, Any?>(), consume())
  }

  @Test
  fun launchIntentExtrasAreConsumedAndStripped() {
    // Only notificationId is taken; "other" stays on the intent and is not returned.
    val launch = Intent(Intent.ACTION_MAIN).putExtra("notificationId", "n1").putExtra("other", "kept")
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    assertEquals(mapOf("notificationId" to "n1"), consume())
    assertFalse(activity.intent.hasExtra("notificationId"))
    assertEquals("kept", activity.intent.getStringExtra("other"))
    assertEquals(emptyMap<String, Any?>(), consume())
  }

  @Test
  fun queueDropsDuplicatesEvictsTheOldestAndExpiresAfter30s() {
    var now = 1_000L
    // The queue reads time from this lambda, so the test moves the clock by hand.
    val queue = NotificationIntentQueue { now }
    queue.offer(mapOf("n" to 0))
    queue.offer(mapOf("n" to 0))
    assertEquals(mapOf("n" to 0), queue.consume())
    assertEquals(emptyMap<String, Any?>(), queue.consume())

    (0..64).forEach { queue.offer(mapOf("n" to it)) }
    assertEquals(mapOf("n" to 1), queue.consume())

    // Exactly 30 000 ms after offering an entry is still in time; one ms more expires all that
    // remain.
    now += 30_000
    assertEquals(mapOf("n" to 2), queue.consume())
    now += 1
    assertEquals(emptyMap<String, Any?>(), queue.consume())
  }

  @Test
  fun extrasFilterKeepsKnownKeysNestedBundlesAndMiPushContent() {
    // MiPush's key_message becomes its content string, nested bundles become nested maps, and
    // unknown keys are dropped.
    val extras = Bundle().apply {
      putSerializable("key_message", MiPushMessage().apply { content = "{\"roomId\":\"r1\"}" })
      putBundle("custom", Bundle().apply {
        putInt("count", 2)
        putBundle("inner", Bundle().apply { putBoolean("live", true) })
      })
      putString("unknown", "dropped")
    }
    assertEquals(
      mapOf(
        "key_message" to "{\"roomId\":\"r1\"}",
        "custom" to mapOf("count" to 2, "inner" to mapOf("live" to true)),
      ),
      extractNotificationIntentData(extras),
    )
  }
}
