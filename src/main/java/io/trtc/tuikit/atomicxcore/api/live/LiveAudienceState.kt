package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/** The users in the room other than its owner. */
class LiveAudienceState(val audienceList: StateFlow<List<LiveUserInfo>>, val audienceCount: StateFlow<Int>)

interface LiveAudienceListener {
    fun onAudienceJoined(audience: LiveUserInfo) {}

    fun onAudienceLeft(audience: LiveUserInfo) {}
}
