/*
 * Builds a room's running totals: likes come from the like store's flow, gifts and distinct
 * viewers are counted from events of the gift and audience stores created for the same live ID.
 * Counts only rise; nothing here lowers them.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.gift.GiftListener
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryState
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The room's totals, gathered from its like, gift and audience stores.
 */
class LiveSummaryStoreImpl(liveID: String) : LiveSummaryStore() {
    /**
     * A concurrent key set of user IDs, so each user counts once.
     */
    private val viewers = ConcurrentHashMap.newKeySet<String>()
    private val totalViewers = MutableStateFlow(0)
    private val totalGifts = MutableStateFlow(0)
    override val liveSummaryState = LiveSummaryState(totalViewers, LikeStore.create(liveID).likeState.totalLikeCount, totalGifts)

    init {
        GiftStore.create(liveID).addGiftListener(object : GiftListener {
            override fun onReceiveGift(liveID: String, gift: Gift, count: Int, sender: LiveUserInfo) {
                // Adds the event's count, so one event for 5 gifts raises the total by 5.
                totalGifts.update { it + count }
            }
        })
        LiveAudienceStore.create(liveID).addLiveAudienceListener(object : LiveAudienceListener {
            override fun onAudienceJoined(audience: LiveUserInfo) {
                // add returns false for a user already seen: A, B, then A again gives 2, and
                // leaving never lowers it.
                if (viewers.add(audience.userID)) totalViewers.value = viewers.size
            }
        })
    }
}
