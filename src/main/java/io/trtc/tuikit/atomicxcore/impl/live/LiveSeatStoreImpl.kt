/*
 * Mirrors the seats of one room into a state flow and forwards seat and device commands to the
 * room engine for that room. The seat list is filled from an engine read at construction and then
 * replaced on every change the observer reports for this live ID; every refresh goes through show,
 * which also brings the audio and video user sets in line. Kick-off events for this room go to the
 * registered listeners; events for other rooms are dropped. Each command passes liveID and the
 * caller's completion, keeping no state of its own.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.MediaDevice
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.DeviceControlPolicy
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatListener
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatState
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.MoveSeatPolicy
import io.trtc.tuikit.atomicxcore.api.live.SeatInfo
import io.trtc.tuikit.atomicxcore.impl.common.action
import io.trtc.tuikit.atomicxcore.impl.common.engineValue
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The room's seats as the room engine reports them; the calls act on the room whose ID is the
 * live ID.
 */
class LiveSeatStoreImpl(private val liveID: String) : LiveSeatStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    private val seatList = MutableStateFlow<List<SeatInfo>>(emptyList())
    override val liveSeatState = LiveSeatState(seatList)
    /**
     * A copy-on-write set lets listeners change while an event is being delivered.
     */
    private val listeners = CopyOnWriteArraySet<LiveSeatListener>()

    init {
        // Each instance registers its own observer, so several stores for different rooms each
        // filter by their own liveID.
        engine.addObserver(object : TUIRoomObserver() {
            override fun onSeatListChanged(roomId: String, seatList: List<TUIRoomDefine.SeatInfo>) {
                if (roomId == liveID) show(seatList)
            }

            override fun onKickedOffSeat(roomId: String, seatIndex: Int, userId: String) {
                if (roomId == liveID) listeners.forEach { it.onKickedOffSeat(seatIndex, userId) }
            }
        })
        // A room not created yet has no seats; they come with its first change.
        engine.getSeatList(liveID, engineValue({ _, _ -> }) { show(it) })
    }

    /**
     * Both the observer and the initial read call show; synchronizing keeps the three writes of
     * one refresh from interleaving with another.
     */
    @Synchronized
    private fun show(seats: List<TUIRoomDefine.SeatInfo>) {
        seatList.value = seats.map { it.toSeatInfo() }
        // Users whose seat reports audio; the video set below is handled the same way.
        hasAudioStreamUserList.keepOnly(seats.filter { it.hasAudio }.map { it.userId })
        hasVideoStreamUserList.keepOnly(seats.filter { it.hasVideo }.map { it.userId })
    }

    /** Users already in the set keep their place; new ones go last. */
    private fun MutableSet<String>.keepOnly(users: List<String>) {
        // For a set {a, b, c} and users [c, d, a]: retainAll leaves {a, c}, then addAll adds only
        // d, giving {a, c, d}.
        retainAll(users.toSet())
        addAll(users)
    }

    override fun addLiveSeatEventListener(listener: LiveSeatListener) {
        listeners.add(listener)
    }

    override fun removeLiveSeatEventListener(listener: LiveSeatListener) {
        listeners.remove(listener)
    }

    override fun lockSeat(seatIndex: Int, completion: CompletionHandler?) =
        engine.lockSeatByAdmin(liveID, seatIndex, true, completion.action())

    override fun unlockSeat(seatIndex: Int, completion: CompletionHandler?) =
        engine.lockSeatByAdmin(liveID, seatIndex, false, completion.action())

    /**
     * Muting takes no completion, unlike the other commands.
     */
    override fun muteMicrophone() = engine.muteLocalAudio(liveID)

    override fun unmuteMicrophone(completion: CompletionHandler?) = engine.unmuteLocalAudio(liveID, completion.action())

    /**
     * Any policy other than FORCE_OPEN passes false to the engine.
     */
    override fun openRemoteCamera(userID: String, policy: DeviceControlPolicy, completion: CompletionHandler?) =
        engine.openRemoteDeviceByAdmin(liveID, userID, MediaDevice.CAMERA, policy == DeviceControlPolicy.FORCE_OPEN, completion.action())

    override fun closeRemoteCamera(userID: String, completion: CompletionHandler?) =
        engine.closeRemoteDeviceByAdmin(liveID, userID, MediaDevice.CAMERA, completion.action())

    override fun openRemoteMicrophone(userID: String, policy: DeviceControlPolicy, completion: CompletionHandler?) =
        engine.openRemoteDeviceByAdmin(liveID, userID, MediaDevice.MICROPHONE, policy == DeviceControlPolicy.FORCE_OPEN, completion.action())

    override fun closeRemoteMicrophone(userID: String, completion: CompletionHandler?) =
        engine.closeRemoteDeviceByAdmin(liveID, userID, MediaDevice.MICROPHONE, completion.action())

    override fun takeSeat(seatIndex: Int, completion: CompletionHandler?) = engine.takeSeat(liveID, seatIndex, completion.action())

    /**
     * Maps the policy by enum name; valueOf throws IllegalArgumentException if the engine's enum
     * has no constant of that name.
     */
    override fun moveUserToSeat(userID: String, targetIndex: Int, policy: MoveSeatPolicy, completion: CompletionHandler) =
        engine.moveToSeat(liveID, userID, targetIndex, TUIRoomDefine.MoveSeatPolicy.valueOf(policy.name), completion.action())

    override fun leaveSeat(completion: CompletionHandler?) = engine.leaveSeat(liveID, completion.action())

    override fun kickUserOutOfSeat(userID: String, completion: CompletionHandler?) =
        engine.kickUserOffSeatByAdmin(liveID, userID, completion.action())
}

/**
 * Fields are copied by position, so the order must match SeatInfo's constructor.
 */
internal fun TUIRoomDefine.SeatInfo.toSeatInfo() = SeatInfo(index, userId, isLocked, isAudioLocked, isVideoLocked, hasAudio, hasVideo)
