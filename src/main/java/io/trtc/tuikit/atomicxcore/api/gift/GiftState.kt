/*
 * Holds the gifts a room offers as a StateFlow list, plus a callback for each gift received, with
 * its count and sender.
 */
package io.trtc.tuikit.atomicxcore.api.gift

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.StateFlow

data class Gift(val giftID: String = "", val name: String = "")

class GiftState(val usableGifts: StateFlow<List<Gift>>)

interface GiftListener {
    fun onReceiveGift(liveID: String, gift: Gift, count: Int, sender: LiveUserInfo)
}
