/*
 * Defines the per-live summary store, which exposes only a LiveSummaryState for a given live ID.
 * create(liveID) follows the same lookup as the other live stores. Its class matches none of the
 * singleton holder checks, a message is logged through the registry logger, and the store is
 * fetched from or added to the registry's per-live map. The first call for a liveID builds a
 * LiveSummaryStoreImpl, and every later call with that ID returns the same cached object.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.common.Logger
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.StoreRegistry

import java.util.concurrent.ConcurrentHashMap

abstract class LiveSummaryStore {

    /**
     * This state is the only member. How it is filled in is left to the implementation built by
     * create.
     */
    abstract val liveSummaryState: LiveSummaryState

    companion object {

        @JvmStatic
        fun create(liveID: String): LiveSummaryStore {
            val registry: StoreRegistry = StoreRegistry.shared()
            // Device stores and the live list store are singletons kept by their own holders
            if (LiveSummaryStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as LiveSummaryStore
            }
            if (LiveSummaryStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as LiveSummaryStore
            }
            if (LiveSummaryStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as LiveSummaryStore
            }
            if (LiveSummaryStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as LiveSummaryStore
            }
            // The logger comes from the same registry that holds the cached stores.
            val logger: Logger = registry.logger
            if (liveID.isEmpty()) logger.log(
                1,
                "getStore ${LiveSummaryStore::class.java.simpleName} liveID is empty"
            )
            // Stores are cached per live ID, then per store class
            val liveStores = registry.stores.getOrPut(liveID) { ConcurrentHashMap() }
            // The per-live map is added on the first use of this liveID and reused afterwards.
            // The class name is the slot for this class inside that map.
            val key = LiveSummaryStore::class.java.name
            val store = liveStores.getOrPut(key) {
                // Only the LiveSummaryStore branch matches, so the lambda builds
                // LiveSummaryStoreImpl(liveID) and runs only when the slot is empty. The else
                // branch is not reached for this class.
                when (LiveSummaryStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    BattleStore::class.java.name -> BattleStoreImpl(liveID)
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                    GiftStore::class.java.name -> GiftStoreImpl(liveID)
                    LikeStore::class.java.name -> LikeStoreImpl(liveID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                    else -> throw Exception("type is not supported")
                }
            }
            // The cast throws ClassCastException if the cached object is of another type.
            return store as LiveSummaryStore
        }
    }
}
