/*
 * Checks the notification channels that exist after the app starts: six fixed IDs with their
 * names, importances and vibration patterns, names that JS can replace with setNames, and renames
 * that leave the user's chosen importance alone.
 */
package expo.modules.pushnotificationchannels

import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.NotificationManager.IMPORTANCE_LOW
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationChannelsModuleTest {
  /**
   * Getting the manager after setup means channels made at startup are already present.
   */
  private val manager = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    .getSystemService(NotificationManager::class.java)!!

  @After
  fun stop() {
    reactHost.destroy()
  }

  /**
   * Every setNames call must finish without an error code.
   */
  private fun setNames(vararg names: Pair<String, String>) =
    assertEquals(null, reactHost.call("PushNotificationChannels.setNames", JSONArray(listOf(JSONObject(names.toMap())))).await().errorCode)

  private fun channel(id: String) = manager.getNotificationChannel(id).let { listOf(it.name, it.importance) }

  @Test
  fun createsTheSixChannels() {
    setNames("realtime_call" to "Incoming calls", "158934" to "Going live")
    // Both call channels share this pattern; the consultation-order channel has its own shorter
    // one.
    val calls = listOf(0L, 350, 180, 350, 180, 600)
    assertEquals(
      setOf(
        listOf("business_default", "Notifications", IMPORTANCE_DEFAULT, true, null),
        listOf("realtime_call", "Incoming calls", IMPORTANCE_HIGH, true, calls),
        listOf("consultation-call", "Consultation calls", IMPORTANCE_HIGH, true, calls),
        listOf("consultation-order", "Consultation orders", IMPORTANCE_HIGH, true, listOf(0L, 250, 150, 250)),
        listOf("account-events", "Account", IMPORTANCE_DEFAULT, true, null),
        listOf("158934", "Going live", IMPORTANCE_DEFAULT, true, null),
      ),
      shadowOf(manager).notificationChannels.map {
        // Each channel is reduced to ID, name, importance, vibration flag and pattern for a set
        // comparison, so order doesn't matter.
        listOf(it.id, it.name, it.importance, it.shouldVibrate(), it.vibrationPattern?.toList())
      }.toSet()
    )
  }

  @Test
  fun skipsBlankNamesAndRenamesInPlace() {
    setNames("realtime_call" to "Incoming calls")
    // The user lowers the channel's importance in the system settings.
    manager.createNotificationChannel(manager.getNotificationChannel("realtime_call").apply { importance = IMPORTANCE_LOW })

    // Blank and empty names are skipped, so both channels keep their earlier names.
    setNames("realtime_call" to " ", "business_default" to "")
    assertEquals(listOf("Incoming calls", IMPORTANCE_LOW), channel("realtime_call"))
    assertEquals(listOf("Notifications", IMPORTANCE_DEFAULT), channel("business_default"))

    setNames("realtime_call" to "Calls from hosts")
    // The rename goes through while the importance stays at the user's LOW.
    assertEquals(listOf("Calls from hosts", IMPORTANCE_LOW), channel("realtime_call"))
  }
}
