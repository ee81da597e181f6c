package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * A seat; userID is empty when nobody sits on it. The audio and video locks are an admin's.
 */
data class SeatInfo(
    val index: Int = 0,
    val userID: String = "",
    val isLocked: Boolean = false,
    val isAudioLocked: Boolean = false,
    val isVideoLocked: Boolean = false,
    val hasAudio: Boolean = false,
    val hasVideo: Boolean = false,
)

class LiveSeatState(val seatList: StateFlow<List<SeatInfo>>)

interface LiveSeatListener {
    fun onKickedOffSeat(seatIndex: Int, userID: String)
}

/** FORCE_OPEN unlocks the user's device and turns it on; UNLOCK_ONLY lets the user turn it on. */
enum class DeviceControlPolicy { FORCE_OPEN, UNLOCK_ONLY }

/** What happens when the target seat is taken: fail, take it from its user, or swap seats. */
enum class MoveSeatPolicy { ABORT_WHEN_OCCUPIED, FORCE_REPLACE, SWAP_POSITION }
