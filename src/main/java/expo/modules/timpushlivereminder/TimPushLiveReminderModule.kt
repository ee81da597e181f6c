/*
 * Exposes two synchronous functions to JavaScript: getClientConfig reads push credentials from the
 * app's generated BuildConfig by reflection, and consumePendingOpen returns and clears a stored
 * notification payload through TimPushOpenBridge. Both return null when no React context is
 * available.
 */
package expo.modules.timpushlivereminder

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class TimPushLiveReminderModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("TimPushLiveReminder")

    Function("getClientConfig") {
      val applicationContext = appContext.reactContext?.applicationContext ?: return@Function null
      try {
        // The class name is built from the package name at runtime; a missing class or field
        // raises ReflectiveOperationException, which yields null.
        val buildConfig = Class.forName("${applicationContext.packageName}.BuildConfig")
        val appKey = buildConfig.getField("TIMPUSH_APP_KEY").get(null) as? String
        val sdkAppId = buildConfig.getField("TIMPUSH_SDK_APP_ID").getInt(null)
        val normalizedAppKey = appKey.orEmpty()
        // A non-string or blank app key also yields null, so callers see the same result as
        // missing config.
        if (normalizedAppKey.isBlank()) return@Function null
        mapOf(
          "sdkAppId" to sdkAppId,
          "appKey" to normalizedAppKey,
        )
      } catch (_: ReflectiveOperationException) {
        null
      }
    }

    Function("consumePendingOpen") {
      appContext.reactContext?.applicationContext?.let { context ->
        TimPushOpenBridge.consume(context)
      }
    }
  }
}
