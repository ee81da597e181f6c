/*
 * Holds the running like total as a StateFlow, plus a callback for each likes message, with its
 * sender.
 */
package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

class LikeState(val totalLikeCount: StateFlow<Int>)

interface LikeListener {
    fun onReceiveLikesMessage(liveID: String, totalLikesReceived: Int, sender: LiveUserInfo)
}
