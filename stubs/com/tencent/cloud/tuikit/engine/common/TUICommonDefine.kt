/*
 * Stand-in for TUIRoomEngine's TUICommonDefine: the errors the room engine answers with. The
 * codes are this stand-in's own.
 */
package com.tencent.cloud.tuikit.engine.common

object TUICommonDefine {
  enum class Error(val value: Int) {
    INVALID_PARAMETER(-2),
    NOT_LOGGED_IN(-3),
    ROOM_ID_NOT_EXIST(-4),
    ROOM_ID_OCCUPIED(-5),
    USER_NOT_IN_ROOM(-6),
    PERMISSION_DENIED(-7),
    SEAT_INDEX_NOT_EXIST(-8),
    SEAT_OCCUPIED(-9),
    SEAT_LOCKED(-10),
    ALREADY_ON_SEAT(-11),
    USER_NOT_ON_SEAT(-12),
    DEVICE_LOCKED(-13),
    REQUEST_NOT_FOUND(-14),
  }
}
