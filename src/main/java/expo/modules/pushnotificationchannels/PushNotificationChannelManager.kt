/*
 * Keeps a fixed set of Android notification channels in step with display names that callers may
 * override. setNames stores trimmed, non-empty overrides in private shared preferences and then
 * calls ensure. On Android 8.0 and later, ensure creates any missing channels and renames existing
 * ones, falling back to string resources when no override is stored.
 */
package expo.modules.pushnotificationchannels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.provider.Settings

object PushNotificationChannelManager {
  private const val PREFS_NAME = "push-notification-channel-names"

  private data class ChannelSpec(
    val id: String,
    val nameResource: Int,
    val importance: Int,
    val vibration: LongArray? = null
  )

  /**
   * These ids are the only keys that setNames accepts and ensure touches; each vibration array
   * alternates off and on durations in milliseconds.
   */
  private val channels = listOf(
    ChannelSpec("business_default", R.string.push_channel_business, NotificationManager.IMPORTANCE_DEFAULT),
    ChannelSpec(
      "realtime_call",
      R.string.push_channel_realtime,
      NotificationManager.IMPORTANCE_HIGH,
      longArrayOf(0, 350, 180, 350, 180, 600)
    ),
    ChannelSpec(
      "consultation-call",
      R.string.push_channel_consultation_call,
      NotificationManager.IMPORTANCE_HIGH,
      longArrayOf(0, 350, 180, 350, 180, 600)
    ),
    ChannelSpec(
      "consultation-order",
      R.string.push_channel_consultation_order,
      NotificationManager.IMPORTANCE_HIGH,
      longArrayOf(0, 250, 150, 250)
    ),
    ChannelSpec("account-events", R.string.push_channel_account, NotificationManager.IMPORTANCE_DEFAULT),
    ChannelSpec("158934", R.string.push_channel_live_start, NotificationManager.IMPORTANCE_DEFAULT)
  )

  fun setNames(context: Context, names: Map<String, String>) {
    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    val editor = prefs.edit()
    var didChange = false

    for (channel in channels) {
      // Keys absent from the channel list are ignored, and null, blank or whitespace-only entries
      // are skipped, so any stored name stays intact.
      val value = names[channel.id]
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: continue
      // Only values that differ are written, so apply runs only when something changed; ensure
      // still runs either way.
      if (prefs.getString(channel.id, null) != value) {
        editor.putString(channel.id, value)
        didChange = true
      }
    }

    if (didChange) {
      editor.apply()
    }

    ensure(context)
  }

  fun ensure(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return
    }

    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    for (spec in channels) {
      val name = prefs.getString(spec.id, null) ?: context.getString(spec.nameResource)
      val existingChannel = manager.getNotificationChannel(spec.id)
      // An existing channel only has its name updated; the importance, vibration and sound set at
      // creation are left as they are.
      if (existingChannel != null) {
        if (existingChannel.name.toString() != name) {
          existingChannel.name = name
          manager.createNotificationChannel(existingChannel)
        }
        continue
      }

      val channel = NotificationChannel(spec.id, name, spec.importance)
      channel.enableVibration(true)
      spec.vibration?.let { channel.vibrationPattern = it }
      channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null)
      manager.createNotificationChannel(channel)
    }
  }
}
