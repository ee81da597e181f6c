/*
 * Stand-in for TUIRoomEngine's TUIRoomDefine: the callbacks and value types of the room engine
 * stand-in (TUIRoomEngine). Values handed out are snapshots.
 */
package com.tencent.cloud.tuikit.engine.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

object TUIRoomDefine {
  interface ActionCallback {
    fun onSuccess()
    fun onError(error: TUICommonDefine.Error, message: String)
  }

  interface ValueCallback<T> {
    fun onSuccess(value: T)
    fun onError(error: TUICommonDefine.Error, message: String)
  }

  enum class Role { ROOM_OWNER, MANAGER, GENERAL_USER }

  enum class MediaDevice { MICROPHONE, CAMERA }

  enum class MoveSeatPolicy { ABORT_WHEN_OCCUPIED, FORCE_REPLACE, SWAP_POSITION }

  enum class RequestAction { APPLY_TO_TAKE_SEAT, INVITE_TO_TAKE_SEAT }

  /**
   * This is a data class with fixed fields that is changed through copy, while the SDK's RoomInfo
   * is built empty and has settable fields.
   */
  data class RoomInfo(
    val roomId: String = "",
    val name: String = "",
    val notice: String = "",
    val ownerId: String = "",
    val maxSeatCount: Int = 0,
    val seatLayoutTemplateId: Int = 0,
  )

  data class RoomList(val rooms: List<RoomInfo>, val cursor: String)

  data class SeatInfo(
    val index: Int,
    val userId: String,
    val isLocked: Boolean,
    val isAudioLocked: Boolean,
    val isVideoLocked: Boolean,
    val hasAudio: Boolean,
    val hasVideo: Boolean,
  )

  data class UserInfo(val userId: String, var userRole: Role, var isMessageDisabled: Boolean = false)

  data class Request(
    val requestId: String,
    val requestAction: RequestAction,
    val roomId: String,
    val fromUserId: String,
    val toUserId: String,
    val seatIndex: Int,
    val content: String,
  )

  data class GiftInfo(val giftId: String, val name: String)

  /** participants: user ID to the room each joined from. */
  data class BattleInfo(
    val battleId: String,
    val duration: Int,
    val extensionInfo: String,
    val startTime: Long,
    val participants: Map<String, String>,
  )
}
