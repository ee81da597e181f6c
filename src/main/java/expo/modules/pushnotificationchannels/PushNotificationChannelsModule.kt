/*
 * Exposes to JavaScript one async call, setNames, which passes the given name map and the
 * application context to PushNotificationChannelManager.
 */
package expo.modules.pushnotificationchannels

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class PushNotificationChannelsModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("PushNotificationChannels")

    AsyncFunction("setNames") { names: Map<String, String> ->
      val context = appContext.reactContext?.applicationContext ?: return@AsyncFunction
      PushNotificationChannelManager.setNames(context, names)
    }
  }
}
