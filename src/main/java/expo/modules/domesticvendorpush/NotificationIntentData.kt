/*
 * Filters an intent's extras down to a fixed set of notification keys and converts their values
 * into plain types for the JavaScript bridge. The public overload copies the Bundle into a map and
 * supplies a reader for Xiaomi MiPushMessage objects. The internal overload does the filtering and
 * conversion and defaults to a reader that recognises nothing.
 */
package expo.modules.domesticvendorpush

import android.os.Bundle
import com.xiaomi.mipush.sdk.MiPushMessage

/**
 * Only extras under these names are kept. Every other key is dropped.
 */
private val notificationKeys = setOf(
  "key_message",
  "custom",
  "customExts",
  "kind",
  "schemaVersion",
  "notificationId",
  "type",
  "title",
  "body",
  "route",
  "alertKey",
)

fun extractNotificationIntentData(extras: Bundle): Map<String, Any?> =
  extractNotificationIntentData(
    extras = extras.keySet().associateWith(extras::get),
    readXiaomiContent = { value -> if (value is MiPushMessage) value.content.orEmpty() else null },
  )

internal fun extractNotificationIntentData(
  extras: Map<String, Any?>,
  readXiaomiContent: (Any) -> String? = { null },
): Map<String, Any?> =
  extras.asSequence()
    .filter { entry -> entry.key in notificationKeys }
    .mapNotNull { entry ->
      val value = entry.value ?: return@mapNotNull null
      // Example: {title: "Hi", custom: Bundle(a=1), other: 5} becomes {title: "Hi", custom: {a:
      // 1}}, because other is not a listed key. Null values were already skipped.
      val normalizedValue = when (value) {
        is String, is Boolean, is Number -> value
        is Bundle -> bundleToMap(value)
        else -> readXiaomiContent(value) ?: value.toString()
      }

      entry.key to normalizedValue
    }
    .toMap()

/**
 * Nested bundles follow the same conversion recursively, but every key is kept and no
 * MiPushMessage reader applies.
 */
private fun bundleToMap(bundle: Bundle): Map<String, Any?> =
  bundle.keySet().mapNotNull { key ->
    val value = bundle.get(key) ?: return@mapNotNull null
    val normalizedValue = when (value) {
      is String, is Boolean, is Number -> value
      is Bundle -> bundleToMap(value)
      else -> value.toString()
    }

    key to normalizedValue
  }.toMap()
