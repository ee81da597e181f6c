/*
 * Stand-in for TUIRoomEngine's TUIRoomObserver: what the room engine stand-in tells its observers.
 * The stand-in plays the media server and every client in one process, so each observer hears
 * every room's events.
 */
package com.tencent.cloud.tuikit.engine.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.BattleInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Request
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.SeatInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.UserInfo

abstract class TUIRoomObserver {
  open fun onRoomDismissed(roomId: String) {}
  open fun onRemoteUserEnterRoom(roomId: String, userInfo: UserInfo) {}
  open fun onRemoteUserLeaveRoom(roomId: String, userInfo: UserInfo) {}
  open fun onSeatListChanged(roomId: String, seatList: List<SeatInfo>) {}
  open fun onKickedOffSeat(roomId: String, seatIndex: Int, userId: String) {}
  open fun onRequestReceived(request: Request) {}
  open fun onRequestCancelled(request: Request) {}
  open fun onRequestProcessed(request: Request, accepted: Boolean) {}
  open fun onConnectionRequestReceived(fromRoomId: String, toRoomId: String, extraInfo: String) {}
  open fun onConnectionRequestCancelled(fromRoomId: String, toRoomId: String) {}
  open fun onConnectionRequestResponded(fromRoomId: String, toRoomId: String, accepted: Boolean) {}
  open fun onConnectionChanged(roomId: String, connectedRoomIds: List<String>) {}
  open fun onBattleStarted(battleInfo: BattleInfo) {}
  open fun onBattleEnded(battleInfo: BattleInfo) {}
}
