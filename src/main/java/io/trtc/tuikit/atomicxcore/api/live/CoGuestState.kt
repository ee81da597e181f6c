package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * connected: the users on seats; applicants: users applying for a seat; invitees: users invited
 * to one.
 */
class CoGuestState(
    val connected: StateFlow<List<LiveUserInfo>>,
    val applicants: StateFlow<List<LiveUserInfo>>,
    val invitees: StateFlow<List<LiveUserInfo>>,
)

interface HostListener {
    fun onGuestApplicationReceived(guestUser: LiveUserInfo) {}

    fun onHostInvitationResponded(isAccept: Boolean, guestUser: LiveUserInfo) {}
}

interface GuestListener {
    fun onHostInvitationReceived(hostUser: LiveUserInfo) {}

    fun onGuestApplicationResponded(isAccept: Boolean, hostUser: LiveUserInfo) {}
}
