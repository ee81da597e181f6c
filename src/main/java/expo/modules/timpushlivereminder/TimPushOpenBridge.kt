/*
 * Turns push-notification taps into a stored payload for the app to read later. install registers
 * a TUICore listener once; it accepts only payloads that match one of three exact JSON shapes,
 * commits the raw string to SharedPreferences, then starts the launch activity. consume reads and
 * removes that string, so each stored payload is returned at most once and a newer tap overwrites
 * an unconsumed one. The write and consume both lock on the object, so a read-then-remove cannot
 * interleave with a new write.
 */
package expo.modules.timpushlivereminder

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.interfaces.ITUINotification
import org.json.JSONException
import org.json.JSONObject

internal object TimPushOpenBridge {
  private const val PREFERENCES = "shunshun.tim_push_live_reminder"
  private const val PENDING_EXT = "pending_ext"

  private var installed = false

  @Synchronized
  fun install(context: Context) {
    if (installed) return
    val applicationContext = context.applicationContext
    TUICore.registerEvent("TIMPushNotifyEvent", "TIMPushNotifyEvent", object : ITUINotification {
      override fun onNotifyEvent(key: String?, subKey: String?, param: Map<String, Any>?) {
        if (key != "TIMPushNotifyEvent" || subKey != "TIMPushNotifyEvent") return
        val ext = param?.get("ext") as? String ?: return
        if (!isSupportedOpen(ext)) return
        val persisted = synchronized(TimPushOpenBridge) {
          applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .edit()
            .putString(PENDING_EXT, ext)
            .commit()
        }
        // commit is synchronous; if the write fails, the app is not launched.
        if (!persisted) return
        try {
          // getLaunchIntentForPackage can return null, and then nothing starts; NEW_TASK is needed
          // because the start comes from the application context.
          applicationContext.packageManager.getLaunchIntentForPackage(applicationContext.packageName)?.let { intent ->
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(intent)
          }
        } catch (_: ActivityNotFoundException) {
          // The pending ext stays stored for consume.
        } catch (_: SecurityException) {
          // The pending ext stays stored for consume.
        }
      }
    })
    installed = true
  }

  @Synchronized
  fun consume(context: Context): String? {
    val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    val ext = preferences.getString(PENDING_EXT, null)
    if (ext != null) preferences.edit().remove(PENDING_EXT).commit()
    return ext
  }

  /**
   * Any JSON parse error, including in marketingJump, gives false. For the live shape,
   * {"type":"live_started","roomId":"r1","sessionId":"s1"} passes, but adding a fourth key fails
   * the length check.
   */
  internal fun isSupportedOpen(ext: String): Boolean = try {
    val payload = JSONObject(ext)
    val liveReminder = payload.length() == 3 &&
      payload.opt("type") == "live_started" &&
      (payload.opt("roomId") as? String)?.isBlank() == false &&
      (payload.opt("sessionId") as? String)?.isBlank() == false
    val keys = payload.keys().asSequence().toSet()
    // Values are compared as strings, so schemaVersion 3 as a JSON number fails while "3" passes;
    // type may be absent, but if present it must be a non-blank string.
    val businessOpen = keys.all { it in setOf("kind", "schemaVersion", "notificationId", "recipientUserId", "type") } &&
      payload.opt("kind") == "business" &&
      payload.opt("schemaVersion") == "3" &&
      (payload.opt("notificationId") as? String)?.isBlank() == false &&
      (payload.opt("recipientUserId") as? String)?.isBlank() == false &&
      (!payload.has("type") || (payload.opt("type") as? String)?.isBlank() == false)
    liveReminder || businessOpen || isMarketingOpen(payload)
  } catch (_: JSONException) {
    false
  }

  private fun isMarketingOpen(payload: JSONObject): Boolean {
    val allowed = setOf(
      "kind",
      "schemaVersion",
      "isSystemNotification",
      "notificationId",
      "type",
      "title",
      "body",
      "route",
      "marketingDeliveryId",
      "marketingTaskId",
      "marketingJump",
    )
    // Every key must be allowed and every value a string, so marketingJump arrives as JSON text,
    // not a nested object.
    if (!payload.keys().asSequence().all { it in allowed && payload.opt(it) is String }) return false
    if (
      payload.opt("kind") != "business" ||
      payload.opt("schemaVersion") != "3" ||
      payload.opt("type") != "marketing"
    ) return false
    // Only the delivery ID is trimmed: marketingDeliveryId " d1 " trims to "d1", which fails
    // against a notificationId of " d1 ".
    val deliveryId = (payload.opt("marketingDeliveryId") as? String)?.trim()?.takeIf { it.isNotEmpty() }
      ?: return false
    if (payload.opt("notificationId") != deliveryId) return false
    if (payload.has("marketingTaskId") && payload.optString("marketingTaskId").isBlank()) return false
    if (payload.has("isSystemNotification") && payload.opt("isSystemNotification") != "true") return false
    if (payload.has("route") && payload.opt("route") != "/notifications") return false
    val jump = JSONObject(payload.opt("marketingJump") as? String ?: return false)
    val page = setOf("home", "recharge", "live_list", "live_room", "activity")
    val fallback = setOf("home", "recharge", "live_list")
    // A missing page or fallbackPage gives null, which is in neither set; page "live_room" with
    // fallback "home" passes, but fallback "live_room" fails.
    return jump.opt("page") in page && jump.opt("fallbackPage") in fallback
  }
}
