/*
 * Expo module that collects push-notification extras from activity intents into a queue the
 * JavaScript side drains. New intents that arrive while the app runs are captured and announced
 * with an empty onNotificationIntent event. consumeNotificationIntent first captures the current
 * activity's intent, stripping its notification extras, then pops the oldest queued payload. A
 * weak map remembers which Intent objects were already captured, so each one is queued and
 * announced once.
 */
package expo.modules.domesticvendorpush

import android.content.Intent
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.WeakHashMap

class DomesticVendorPushModule : Module() {
  private val notificationIntents = NotificationIntentQueue()
  /**
   * Weak keys let a captured intent be forgotten once nothing else references it.
   */
  private val capturedNotificationIntents = WeakHashMap<Intent, Boolean>()

  override fun definition() = ModuleDefinition {
    Name("DomesticVendorPush")
    Events("onNotificationIntent")

    OnNewIntent { intent ->
      if (captureNotificationIntent(intent)) {
        // The event carries no data. Listeners call consumeNotificationIntent to fetch the
        // payload.
        sendEvent("onNotificationIntent", emptyMap<String, Any?>())
      }
    }

    AsyncFunction("consumeNotificationIntent") {
      // Covers the intent that launched or last updated the activity, which OnNewIntent may not
      // have seen.
      appContext.currentActivity?.intent?.let { activityIntent ->
        captureNotificationIntent(activityIntent, consumeExtras = true)
      }

      // Returns an empty map when nothing is queued or every entry has expired.
      notificationIntents.consume()
    }.runOnQueue(Queues.MAIN)
  }

  private fun captureNotificationIntent(intent: Intent, consumeExtras: Boolean = false): Boolean {
    val extras = intent.extras ?: return false
    val data = extractNotificationIntentData(extras)

    if (data.isEmpty()) {
      return false
    }

    // put returns the previous value, so only the first capture of an intent object queues data.
    // Later captures can still strip extras.
    val shouldDispatch = capturedNotificationIntents.put(intent, true) == null
    if (shouldDispatch) {
      notificationIntents.offer(data)
    }

    if (consumeExtras) {
      data.keys.forEach(intent::removeExtra)
    }

    return shouldDispatch
  }

}
