/*
 * Exposes three async functions to JavaScript as VoiceRoomForegroundService, each handing the
 * current React context to the notification channel or the foreground service.
 */
package expo.modules.voiceroomforegroundservice

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class VoiceRoomForegroundServiceModule : Module() {
  override fun definition() =
      ModuleDefinition {
        Name("VoiceRoomForegroundService")

        AsyncFunction("setNotificationChannelName") { name: String ->
          val context = appContext.reactContext?.applicationContext ?: return@AsyncFunction null
          VoiceRoomNotificationChannel.setName(context, name)
        }

        AsyncFunction("startAsync") { options: VoiceRoomForegroundServiceOptions ->
          val context = appContext.reactContext ?: return@AsyncFunction
          VoiceRoomForegroundService.start(context, options)
        }

        AsyncFunction("stopAsync") {
          val context = appContext.reactContext ?: return@AsyncFunction
          VoiceRoomForegroundService.stop(context)
        }
      }
}
