/*
 * Start options decoded by Expo from JavaScript: a room title, a microphone flag, and an optional
 * heartbeat that stays null when omitted.
 */
package expo.modules.voiceroomforegroundservice

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class VoiceRoomForegroundServiceOptions : Record {
  @Field
  var roomTitle: String = ""

  @Field
  var microphoneActive: Boolean = false

  @Field
  var heartbeat: VoiceRoomForegroundServiceHeartbeatOptions? = null
}
