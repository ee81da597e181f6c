/*
 * Defines the like feature of a live room: an abstract store with a LikeState, listener
 * registration and a sendLike operation, plus a factory that gives each live room its own cached
 * LikeStoreImpl. A caller gets the store from create with a live ID, registers a LikeListener, and
 * sends likes. Results come back through the optional CompletionHandler. The store lives in the
 * shared registry keyed by live ID and store type, so every caller in the same room works on the
 * same instance.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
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
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.StoreRegistry
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl

import java.util.concurrent.ConcurrentHashMap

/**
 * The companion's create supplies a LikeStoreImpl bound to one live ID and cached in the store
 * registry.
 */
abstract class LikeStore {

    abstract val likeState: LikeState

    /**
     * Because the store is kept in the registry beyond the caller's use, remove each added
     * listener with removeLikeListener.
     */
    abstract fun addLikeListener(listener: LikeListener)

    abstract fun removeLikeListener(listener: LikeListener)

    /**
     * count defaults to 1, but completion has no default and comes after it, so Kotlin callers
     * that omit count must pass completion by name. Java callers always pass both, as no overloads
     * are generated. Overrides inherit this default and cannot redeclare it.
     */
    abstract fun sendLike(count: Int = 1, completion: CompletionHandler?)

    companion object {
        // Returns the room's like store, creating it on first use: create("room1") builds a
        // LikeStoreImpl, and a second create("room1") returns that same object from the registry.
        @JvmStatic
        fun create(liveID: String): LikeStore {
            val storeRegistry: StoreRegistry = StoreRegistry.shared()
            // Global stores are shared singletons, not bound to a live room
            if (LikeStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as LikeStore
            }
            if (LikeStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as LikeStore
            }
            if (LikeStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as LikeStore
            }
            if (LikeStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as LikeStore
            }
            val logger: Logger = storeRegistry.logger
            // An empty live ID only produces a level 1 log entry, and the lookup below still runs
            // with it as the map key.
            if (liveID.isEmpty()) {
                logger.log(1, "getStore ${LikeStore::class.java.simpleName} liveID is empty")
            }
            // Room-bound stores are cached per live ID and per store type
            val storeMap = storeRegistry.stores.getOrPut(liveID) { ConcurrentHashMap() }
            // The key is LikeStore's class name, giving this type its own slot among
            // the room's stores.
            val key = LikeStore::class.java.name
            var store = storeMap[key]
            if (store == null) {
                // Matching on the class name picks the implementation, which for this class is
                // LikeStoreImpl(liveID).
                store = when (LikeStore::class.java.name) {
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
                // Caching the fresh instance here is what lets later create calls for the same
                // room share it.
                storeMap[key] = store
            }
            return store as LikeStore
        }
    }
}
