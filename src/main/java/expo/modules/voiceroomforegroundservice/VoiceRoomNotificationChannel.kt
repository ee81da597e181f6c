package expo.modules.voiceroomforegroundservice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Low-importance notification channel for the voice-room foreground service.
 *
 * The display name passed to [setName] is persisted, so a later [ensure] creates or renames the
 * channel with it; without a stored name the bundled default string is used.
 *
 * The channel id is stable on purpose: Android freezes a channel's importance at first creation.
 * A rename reuses the existing channel by updating its display name via [ensure] — never
 * recreating it.
 */
internal object VoiceRoomNotificationChannel {
  private const val CHANNEL_ID = "voice-room-foreground-service"
  private const val PREFERENCES = "voice-room-notification-channel"
  private const val NAME_KEY = "name"

  /**
   * Persist the trimmed display name (blank names are ignored) and, when the channel already
   * exists, update its name in place (without touching its importance). When the channel doesn't
   * exist yet, only persist the name — the next [ensure] picks it up.
   */
  fun setName(context: Context, name: String) {
    // Blank or whitespace-only names return early and leave any stored name untouched.
    val resolved = name.trim().ifEmpty { return }

    val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    // The write is skipped when the stored name already matches.
    if (preferences.getString(NAME_KEY, null) != resolved) {
      preferences.edit().putString(NAME_KEY, resolved).apply()
    }

    // The name is still stored below API 26, where there are no channels to update.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    val manager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val existing = manager.getNotificationChannel(CHANNEL_ID)
    // When the channel is absent, creation waits for the next ensure call.
    if (existing != null) {
      // Renaming an existing channel doesn't touch its importance, which is frozen at first
      // creation.
      ensure(context)
    }
  }

  /**
   * Ensure the channel exists with the current resolved name. Creates it on first use, and updates
   * the display name in place ([NotificationChannel.setName]) when it already exists but the stored
   * name has since drifted — a no-op when already in sync. Importance is *never* changed after
   * first creation.
   */
  fun ensure(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    val manager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    // A stored name takes precedence over the bundled default string.
    val name = preferences.getString(NAME_KEY, null) ?: context.getString(R.string.voice_room_channel_name)

    val existing = manager.getNotificationChannel(CHANNEL_ID)
    if (existing == null) {
      manager.createNotificationChannel(
          NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)
      )
      // A newly created channel already carries the resolved name, so no rename check is needed.
      return
    }

    // Update the display name in place; importance stays whatever it was at first creation.
    if (existing.name.toString() != name) {
      existing.name = name
      // Registering the same id again applies the new name to the existing channel.
      manager.createNotificationChannel(existing)
    }
  }
}
