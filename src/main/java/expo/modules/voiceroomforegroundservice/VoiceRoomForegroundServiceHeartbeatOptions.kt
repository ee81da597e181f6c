/*
 * Heartbeat settings decoded by Expo from a JavaScript object; omitted fields keep their defaults
 * of disabled, empty strings and a zero interval.
 */
package expo.modules.voiceroomforegroundservice

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class VoiceRoomForegroundServiceHeartbeatOptions : Record {
  @Field
  var enabled: Boolean = false

  @Field
  var websocketUrl: String = ""

  @Field
  var roomId: String = ""

  @Field
  var intervalMs: Long = 0
}
