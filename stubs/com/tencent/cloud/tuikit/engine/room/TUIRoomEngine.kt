/*
 * Stand-in for TUIRoomEngine (rooms, seats, seat requests, audience, host connections, battles and
 * the gift catalogue of a media server). Plain and in memory: the process holds the server's rooms
 * and its gift catalogue per language (set by the server's side, setGiftList), the local user is
 * whoever is logged in to the IM (V2TIMManager), each call is answered at once, and every change is
 * told to all observers. Entering and leaving a room goes through trtcCloud, whose listeners hear it.
 * Each room has an IM group of the same ID: creating the room makes it with the owner in it,
 * entering joins it, leaving quits it and destroying the room dismisses it.
 */
package com.tencent.cloud.tuikit.engine.room

import android.os.Handler
import android.os.Looper
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Error
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.ActionCallback
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.BattleInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.GiftInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.MediaDevice
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.MoveSeatPolicy
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Request
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RequestAction
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Role
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RoomInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RoomList
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.SeatInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.UserInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.ValueCallback
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class TUIRoomEngine private constructor() {
  val trtcCloud: TRTCCloud = TRTCCloud.sharedInstance(null)
  private val observers = CopyOnWriteArrayList<TUIRoomObserver>()
  private val main = Handler(Looper.getMainLooper())
  private val rooms = LinkedHashMap<String, Room>()
  private val connectionRequests = LinkedHashSet<Pair<String, String>>()
  /** Each connected room to the set of rooms in its connection, itself included. */
  private val connections = HashMap<String, MutableSet<String>>()
  private val battles = HashMap<String, Battle>()
  private val giftCatalogue = HashMap<String, List<GiftInfo>>()

  private class SeatUser(
    val userId: String,
    var hasAudio: Boolean = false,
    var hasVideo: Boolean = false,
    var audioLocked: Boolean = false,
    var videoLocked: Boolean = false,
  )

  private class Seat(val index: Int, var locked: Boolean = false, var user: SeatUser? = null)

  private class Room(var info: RoomInfo) {
    val seats = List(info.maxSeatCount) { Seat(it) }
    val users = LinkedHashMap<String, UserInfo>()
    val metadata = HashMap<String, String>()
    val requests = LinkedHashMap<String, Request>()
  }

  private class Battle(val id: String, val duration: Int, val extensionInfo: String, val requester: String) {
    var startTime = 0L
    val participants = LinkedHashMap<String, String>()
    val invitees = LinkedHashSet<String>()
    fun info() = BattleInfo(id, duration, extensionInfo, startTime, LinkedHashMap(participants))
  }

  private class Failure(val error: Error, message: String) : Exception(message)

  /** The room's IM group (same ID) follows the room; the IM's answer changes nothing here. */
  private val imAnswer = object : V2TIMCallback {
    override fun onSuccess() {}

    override fun onError(code: Int, desc: String?) {}
  }

  fun addObserver(observer: TUIRoomObserver) {
    observers.add(observer)
  }

  // Rooms

  fun createRoom(info: RoomInfo, callback: ActionCallback) = act(callback) {
    val me = me()
    if (info.roomId.isEmpty()) fail(Error.INVALID_PARAMETER, "roomId is empty")
    if (info.roomId in rooms) fail(Error.ROOM_ID_OCCUPIED, "room ${info.roomId} exists")
    rooms[info.roomId] = Room(info.copy(ownerId = me))
    V2TIMManager.getInstance().createGroup("AVChatRoom", info.roomId, info.name, object : V2TIMValueCallback<String> {
      override fun onSuccess(groupId: String) {}

      override fun onError(code: Int, desc: String?) {}
    })
  }

  fun destroyRoom(roomId: String, callback: ActionCallback) = act(callback) {
    owned(roomId)
    rooms.remove(roomId)
    if (roomId in connections) leaveConnection(roomId)
    trtcCloud.exitRoom()
    V2TIMManager.getInstance().dismissGroup(roomId, imAnswer)
    observers.forEach { it.onRoomDismissed(roomId) }
  }

  fun enterRoom(roomId: String, callback: ValueCallback<RoomInfo>) = value(callback) {
    val me = me()
    val room = room(roomId)
    val user = room.users.getOrPut(me) { UserInfo(me, if (room.info.ownerId == me) Role.ROOM_OWNER else Role.GENERAL_USER) }
    V2TIMManager.getInstance().joinGroup(roomId, "", imAnswer)
    trtcCloud.enterRoom(TRTCCloudDef.TRTCParams().apply { userId = me; strRoomId = roomId }, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
    observers.forEach { it.onRemoteUserEnterRoom(roomId, user.copy()) }
    room.info
  }

  fun exitRoom(roomId: String, callback: ActionCallback) = act(callback) {
    val room = joined(roomId)
    removeUser(room, me())
    V2TIMManager.getInstance().quitGroup(roomId, imAnswer) // the owner stays in it
    trtcCloud.exitRoom()
  }

  fun fetchRoomInfo(roomId: String, callback: ValueCallback<RoomInfo>) = value(callback) { room(roomId).info }

  /** A null name or notice is left as it is. */
  fun updateRoomInfo(roomId: String, name: String?, notice: String?, callback: ActionCallback) = act(callback) {
    val room = managed(roomId)
    room.info = room.info.copy(name = name ?: room.info.name, notice = notice ?: room.info.notice)
  }

  /** The cursor is the position to go on from; "" starts at the first room and ends the list. */
  fun getRoomList(cursor: String, count: Int, callback: ValueCallback<RoomList>) = value(callback) {
    val all = rooms.values.map { it.info }
    val from = cursor.toIntOrNull()?.coerceIn(0, all.size) ?: 0
    val to = (from + count.coerceAtLeast(1)).coerceAtMost(all.size)
    RoomList(all.subList(from, to), if (to < all.size) to.toString() else "")
  }

  /** No keys asks for all of them. */
  fun getRoomMetadata(roomId: String, keys: List<String>, callback: ValueCallback<Map<String, String>>) = value(callback) {
    val metadata = room(roomId).metadata
    if (keys.isEmpty()) HashMap(metadata) else metadata.filterKeys { it in keys }
  }

  /** A null value removes its key. */
  fun setRoomMetadataByAdmin(roomId: String, metadata: Map<String, String?>, callback: ActionCallback) = act(callback) {
    val stored = managed(roomId).metadata
    metadata.forEach { (key, value) -> if (value == null) stored.remove(key) else stored[key] = value }
  }

  // Seats

  fun getSeatList(roomId: String, callback: ValueCallback<List<SeatInfo>>) = value(callback) { seatList(room(roomId)) }

  fun lockSeatByAdmin(roomId: String, seatIndex: Int, lock: Boolean, callback: ActionCallback) = act(callback) {
    val room = managed(roomId)
    seat(room, seatIndex).locked = lock
    seatsChanged(room)
  }

  fun takeSeat(roomId: String, seatIndex: Int, callback: ActionCallback) = act(callback) {
    val room = joined(roomId)
    seatUser(room, me(), seatIndex)
    seatsChanged(room)
  }

  fun leaveSeat(roomId: String, callback: ActionCallback) = act(callback) {
    val room = joined(roomId)
    seatOf(room, me()).user = null
    seatsChanged(room)
  }

  fun moveToSeat(roomId: String, userId: String, targetIndex: Int, policy: MoveSeatPolicy, callback: ActionCallback) = act(callback) {
    val room = if (userId == me()) joined(roomId) else managed(roomId)
    val from = seatOf(room, userId)
    val to = seat(room, targetIndex)
    if (to.locked) fail(Error.SEAT_LOCKED, "seat $targetIndex is locked")
    val occupant = to.user
    if (occupant != null && occupant.userId != userId && policy == MoveSeatPolicy.ABORT_WHEN_OCCUPIED) {
      fail(Error.SEAT_OCCUPIED, "seat $targetIndex is taken")
    }
    to.user = from.user
    from.user = if (policy == MoveSeatPolicy.SWAP_POSITION || from === to) occupant else null
    seatsChanged(room)
  }

  fun kickUserOffSeatByAdmin(roomId: String, userId: String, callback: ActionCallback) = act(callback) {
    val room = managed(roomId)
    val seat = seatOf(room, userId)
    seat.user = null
    observers.forEach { it.onKickedOffSeat(roomId, seat.index, userId) }
    seatsChanged(room)
  }

  /**
   * This takes a room ID, unlike the SDK's muteLocalAudio(), which takes no arguments.
   */
  fun muteLocalAudio(roomId: String) {
    val room = rooms[roomId] ?: return
    val user = room.seats.firstOrNull { it.user?.userId == V2TIMManager.getInstance().loginUser }?.user ?: return
    user.hasAudio = false
    trtcCloud.muteLocalAudio(true)
    seatsChanged(room)
  }

  fun unmuteLocalAudio(roomId: String, callback: ActionCallback) = act(callback) {
    val room = joined(roomId)
    val user = seatOf(room, me()).user!!
    if (user.audioLocked) fail(Error.DEVICE_LOCKED, "the microphone is locked by an admin")
    user.hasAudio = true
    trtcCloud.muteLocalAudio(false)
    seatsChanged(room)
  }

  /** Unlocks the user's device; forceOpen also turns it on. */
  fun openRemoteDeviceByAdmin(roomId: String, userId: String, device: MediaDevice, forceOpen: Boolean, callback: ActionCallback) =
    act(callback) {
      val room = managed(roomId)
      val user = seatOf(room, userId).user!!
      if (device == MediaDevice.MICROPHONE) {
        user.audioLocked = false
        user.hasAudio = user.hasAudio || forceOpen
      } else {
        user.videoLocked = false
        user.hasVideo = user.hasVideo || forceOpen
      }
      seatsChanged(room)
    }

  /** Turns the user's device off and locks it. */
  fun closeRemoteDeviceByAdmin(roomId: String, userId: String, device: MediaDevice, callback: ActionCallback) = act(callback) {
    val room = managed(roomId)
    val user = seatOf(room, userId).user!!
    if (device == MediaDevice.MICROPHONE) {
      user.audioLocked = true
      user.hasAudio = false
    } else {
      user.videoLocked = true
      user.hasVideo = false
    }
    seatsChanged(room)
  }

  // Seat requests: applications go to the room owner, invitations to the invited user.

  fun applyToTakeSeat(roomId: String, seatIndex: Int, timeout: Int, extraInfo: String, callback: ValueCallback<Request>) = value(callback) {
    val room = joined(roomId)
    if (room.seats.any { it.user?.userId == me() }) fail(Error.ALREADY_ON_SEAT, "already on a seat")
    request(room, RequestAction.APPLY_TO_TAKE_SEAT, room.info.ownerId, seatIndex, timeout, extraInfo)
  }

  fun inviteUserToTakeSeat(roomId: String, seatIndex: Int, userId: String, timeout: Int, extraInfo: String, callback: ValueCallback<Request>) =
    value(callback) {
      val room = managed(roomId)
      if (userId !in room.users) fail(Error.USER_NOT_IN_ROOM, "$userId is not in the room")
      request(room, RequestAction.INVITE_TO_TAKE_SEAT, userId, seatIndex, timeout, extraInfo)
    }

  fun cancelRequest(roomId: String, requestId: String, callback: ActionCallback) = act(callback) {
    val room = room(roomId)
    val request = room.requests[requestId]?.takeIf { it.fromUserId == me() } ?: fail(Error.REQUEST_NOT_FOUND, "no request $requestId")
    room.requests.remove(requestId)
    observers.forEach { it.onRequestCancelled(request) }
  }

  /** Answers a request sent to the local user; an accepted one seats the user who is to sit. */
  fun responseRemoteRequest(roomId: String, requestId: String, agree: Boolean, callback: ActionCallback) = act(callback) {
    val room = room(roomId)
    val request = room.requests[requestId]?.takeIf { it.toUserId == me() } ?: fail(Error.REQUEST_NOT_FOUND, "no request $requestId")
    if (agree) {
      val sitter = if (request.requestAction == RequestAction.APPLY_TO_TAKE_SEAT) request.fromUserId else request.toUserId
      seatUser(room, sitter, request.seatIndex)
    }
    room.requests.remove(requestId)
    observers.forEach { it.onRequestProcessed(request, agree) }
    if (agree) seatsChanged(room)
  }

  // Audience

  fun getUserList(roomId: String, callback: ValueCallback<List<UserInfo>>) = value(callback) { room(roomId).users.values.map { it.copy() } }

  fun disableSendingMessageByAdmin(roomId: String, userId: String, isDisable: Boolean, callback: ActionCallback) = act(callback) {
    user(managed(roomId), userId).isMessageDisabled = isDisable
  }

  fun changeUserRole(roomId: String, userId: String, role: Role, callback: ActionCallback) = act(callback) {
    user(owned(roomId), userId).userRole = role
  }

  fun kickRemoteUserOutOfRoom(roomId: String, userId: String, callback: ActionCallback) = act(callback) {
    val room = managed(roomId)
    if (user(room, userId).userRole == Role.ROOM_OWNER) fail(Error.PERMISSION_DENIED, "the owner cannot be kicked out")
    removeUser(room, userId)
  }

  // Host connections, between rooms and answered by the owners

  fun requestConnection(fromRoomId: String, toRoomId: String, timeout: Int, extraInfo: String, callback: ActionCallback) = act(callback) {
    owned(fromRoomId)
    room(toRoomId)
    val request = fromRoomId to toRoomId
    connectionRequests.add(request)
    observers.forEach { it.onConnectionRequestReceived(fromRoomId, toRoomId, extraInfo) }
    expire(timeout) {
      if (connectionRequests.remove(request)) observers.forEach { it.onConnectionRequestCancelled(fromRoomId, toRoomId) }
    }
  }

  fun cancelConnectionRequest(fromRoomId: String, toRoomId: String, callback: ActionCallback) = act(callback) {
    owned(fromRoomId)
    if (!connectionRequests.remove(fromRoomId to toRoomId)) fail(Error.REQUEST_NOT_FOUND, "no request to $toRoomId")
    observers.forEach { it.onConnectionRequestCancelled(fromRoomId, toRoomId) }
  }

  fun respondConnectionRequest(fromRoomId: String, toRoomId: String, accept: Boolean, callback: ActionCallback) = act(callback) {
    owned(toRoomId)
    if (!connectionRequests.remove(fromRoomId to toRoomId)) fail(Error.REQUEST_NOT_FOUND, "no request from $fromRoomId")
    if (accept) {
      val group = LinkedHashSet<String>()
      group += connections[fromRoomId] ?: setOf(fromRoomId)
      group += connections[toRoomId] ?: setOf(toRoomId)
      group.forEach { connections[it] = group }
      connectionChanged(group)
    }
    observers.forEach { it.onConnectionRequestResponded(fromRoomId, toRoomId, accept) }
  }

  fun disconnectConnection(roomId: String, callback: ActionCallback) = act(callback) {
    owned(roomId)
    if (roomId !in connections) fail(Error.REQUEST_NOT_FOUND, "$roomId is not connected")
    leaveConnection(roomId)
  }

  // Battles between room owners

  fun requestBattle(roomId: String, duration: Int, extensionInfo: String, userIds: List<String>, timeout: Int, callback: ValueCallback<BattleInfo>) =
    value(callback) {
      owned(roomId)
      val battle = Battle(UUID.randomUUID().toString(), duration, extensionInfo, me())
      battle.participants[battle.requester] = roomId
      battle.invitees += userIds
      battles[battle.id] = battle
      expire(timeout) {
        battle.invitees.clear()
        if (battle.startTime == 0L) battles.remove(battle.id)
      }
      battle.info()
    }

  fun cancelBattleRequest(battleId: String, userIds: List<String>, callback: ActionCallback) = act(callback) {
    val battle = battle(battleId)
    if (battle.requester != me()) fail(Error.PERMISSION_DENIED, "not the requester")
    battle.invitees -= userIds.toSet()
  }

  fun acceptBattle(roomId: String, battleId: String, callback: ValueCallback<BattleInfo>) = value(callback) {
    owned(roomId)
    val battle = battle(battleId)
    if (!battle.invitees.remove(me())) fail(Error.REQUEST_NOT_FOUND, "not invited to $battleId")
    battle.participants[me()] = roomId
    if (battle.startTime == 0L) {
      battle.startTime = System.currentTimeMillis() / 1000
      observers.forEach { it.onBattleStarted(battle.info()) }
    }
    battle.info()
  }

  fun rejectBattle(battleId: String, callback: ActionCallback) = act(callback) {
    if (!battle(battleId).invitees.remove(me())) fail(Error.REQUEST_NOT_FOUND, "not invited to $battleId")
  }

  fun exitBattle(battleId: String, callback: ActionCallback) = act(callback) {
    val battle = battle(battleId)
    if (battle.participants.remove(me()) == null) fail(Error.USER_NOT_IN_ROOM, "not in battle $battleId")
    if (battle.participants.size < 2) {
      battles.remove(battleId)
      if (battle.startTime != 0L) observers.forEach { it.onBattleEnded(battle.info()) }
    }
  }

  // Gifts

  /** The server's side: the app's gift catalogue in a language. */
  fun setGiftList(language: String, gifts: List<GiftInfo>) {
    giftCatalogue[language] = gifts
  }

  /** The app's gift catalogue in a language; none for a language without one. */
  fun getGiftList(roomId: String, language: String, callback: ValueCallback<List<GiftInfo>>) = value(callback) {
    room(roomId)
    giftCatalogue[language].orEmpty()
  }

  // Helpers

  private fun fail(error: Error, message: String): Nothing = throw Failure(error, message)

  /**
   * The callback runs on the caller's thread before this returns. The SDK answers later, once its
   * server replies, so there the code after a call runs before the callback.
   */
  private fun act(callback: ActionCallback, work: () -> Unit) {
    try {
      work()
    } catch (f: Failure) {
      return callback.onError(f.error, f.message!!)
    }
    callback.onSuccess()
  }

  private fun <T> value(callback: ValueCallback<T>, work: () -> T) {
    val result = try {
      work()
    } catch (f: Failure) {
      return callback.onError(f.error, f.message!!)
    }
    callback.onSuccess(result)
  }

  private fun me(): String = V2TIMManager.getInstance().loginUser ?: fail(Error.NOT_LOGGED_IN, "not logged in")

  private fun room(roomId: String): Room = rooms[roomId] ?: fail(Error.ROOM_ID_NOT_EXIST, "room $roomId does not exist")

  private fun joined(roomId: String): Room = room(roomId).also {
    if (me() !in it.users) fail(Error.USER_NOT_IN_ROOM, "not in room $roomId")
  }

  private fun managed(roomId: String): Room = joined(roomId).also {
    if (it.users.getValue(me()).userRole == Role.GENERAL_USER) fail(Error.PERMISSION_DENIED, "not an owner or manager of $roomId")
  }

  private fun owned(roomId: String): Room = room(roomId).also {
    if (it.info.ownerId != me()) fail(Error.PERMISSION_DENIED, "not the owner of $roomId")
  }

  private fun user(room: Room, userId: String): UserInfo =
    room.users[userId] ?: fail(Error.USER_NOT_IN_ROOM, "$userId is not in the room")

  private fun battle(battleId: String): Battle = battles[battleId] ?: fail(Error.REQUEST_NOT_FOUND, "no battle $battleId")

  private fun seat(room: Room, index: Int): Seat =
    room.seats.getOrNull(index) ?: fail(Error.SEAT_INDEX_NOT_EXIST, "no seat $index")

  private fun seatOf(room: Room, userId: String): Seat =
    room.seats.firstOrNull { it.user?.userId == userId } ?: fail(Error.USER_NOT_ON_SEAT, "$userId is not on a seat")

  /** A negative index takes the first free seat. */
  private fun seatUser(room: Room, userId: String, index: Int) {
    if (room.seats.any { it.user?.userId == userId }) fail(Error.ALREADY_ON_SEAT, "$userId is already on a seat")
    val seat = if (index < 0) room.seats.firstOrNull { !it.locked && it.user == null } ?: fail(Error.SEAT_OCCUPIED, "no free seat") else seat(room, index)
    if (seat.locked) fail(Error.SEAT_LOCKED, "seat ${seat.index} is locked")
    if (seat.user != null) fail(Error.SEAT_OCCUPIED, "seat ${seat.index} is taken")
    seat.user = SeatUser(userId)
  }

  private fun seatList(room: Room) = room.seats.map {
    val user = it.user
    SeatInfo(it.index, user?.userId ?: "", it.locked, user?.audioLocked ?: false, user?.videoLocked ?: false, user?.hasAudio ?: false, user?.hasVideo ?: false)
  }

  private fun seatsChanged(room: Room) {
    val seats = seatList(room)
    observers.forEach { it.onSeatListChanged(room.info.roomId, seats) }
  }

  private fun removeUser(room: Room, userId: String) {
    val user = room.users.remove(userId) ?: return
    room.seats.firstOrNull { it.user?.userId == userId }?.let {
      it.user = null
      seatsChanged(room)
    }
    observers.forEach { it.onRemoteUserLeaveRoom(room.info.roomId, user.copy()) }
  }

  private fun request(room: Room, action: RequestAction, to: String, seatIndex: Int, timeout: Int, extraInfo: String): Request {
    val request = Request(UUID.randomUUID().toString(), action, room.info.roomId, me(), to, seatIndex, extraInfo)
    room.requests[request.requestId] = request
    observers.forEach { it.onRequestReceived(request) }
    expire(timeout) {
      if (room.requests.remove(request.requestId) != null) observers.forEach { it.onRequestCancelled(request) }
    }
    return request
  }

  private fun leaveConnection(roomId: String) {
    val group = connections.remove(roomId) ?: return
    group.remove(roomId)
    if (group.size == 1) connections.remove(group.first())
    observers.forEach { it.onConnectionChanged(roomId, emptyList()) }
    connectionChanged(group)
  }

  private fun connectionChanged(group: Set<String>) {
    group.forEach { roomId -> observers.forEach { it.onConnectionChanged(roomId, (group - roomId).toList()) } }
  }

  private fun expire(seconds: Int, action: () -> Unit) {
    if (seconds > 0) main.postDelayed(action, seconds * 1000L)
  }

  companion object {
    private val instance by lazy { TUIRoomEngine() }

    @JvmStatic
    fun sharedInstance(): TUIRoomEngine = instance
  }
}
