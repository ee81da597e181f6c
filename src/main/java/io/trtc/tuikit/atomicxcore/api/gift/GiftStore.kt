/*
 * Declares the gift API for one live room: gift state, the language and refresh of usable gifts,
 * sending a gift with a count, and listener registration, all implemented elsewhere. Instances
 * come from the companion factory. It finds or creates the room's map in the shared StoreRegistry
 * under liveID and looks up an entry keyed by this class. On a miss it builds a GiftStoreImpl for
 * that liveID and stores it, so every later call with the same liveID gets that same object and
 * callers for one room share its state and listeners.
 */
package io.trtc.tuikit.atomicxcore.api.gift

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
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

/**
 * GiftStore - Gift state management and storage
 */
abstract class GiftStore {

    /**
     * Supplied by the implementation; because create hands every caller for a room the same store,
     * they all read this from one instance.
     */
    abstract val giftState: GiftState

    /**
     * Set language for gift list
     * @param language Language code
     */
    abstract fun setLanguage(language: String)

    /**
     * Refresh usable gifts
     * @param completion Completion callback
     */
    abstract fun refreshUsableGifts(completion: CompletionHandler?)

    /**
     * Send gift
     * @param giftID Gift ID to send
     * @param count Number of gifts
     * @param completion Completion callback
     */
    abstract fun sendGift(giftID: String, count: Int, completion: CompletionHandler?)

    /**
     * The listener is registered on the cached per-room instance, so removal has to go through a
     * store for the same liveID, passing the same listener object.
     */
    abstract fun addGiftListener(listener: GiftListener)

    abstract fun removeGiftListener(listener: GiftListener)

    companion object {
        /**
         * Create GiftStore instance bound to a live room
         * @param liveID Live room ID to bind
         * @return GiftStore instance bound to the specified live room
         */
        @JvmStatic
        fun create(liveID: String): GiftStore {
            val registry = StoreRegistry.shared()
            // Device and live list stores are shared singletons, not bound to a live room
            if (GiftStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as GiftStore
            }
            if (GiftStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as GiftStore
            }
            if (GiftStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as GiftStore
            }
            if (GiftStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as GiftStore
            }
            val logger = registry.logger
            if (liveID.isEmpty()) logger.log(
                1,
                "getStore ${GiftStore::class.java.simpleName} liveID is empty"
            )
            // Other stores are cached per live room and per store type
            val roomStores = registry.stores.getOrPut(liveID) { ConcurrentHashMap() }
            // The same key is used for the lookup just below and for storing a new instance, so a
            // call after creation finds what the first call put there.
            val key = GiftStore::class.java.name
            var store = roomStores[key]
            if (store == null) {
                // Picks the arm whose class name equals GiftStore's own, which here is the
                // GiftStoreImpl arm, so the new store is bound to the liveID passed in.
                store = when (GiftStore::class.java.name) {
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
                // Example: create("a") stores a GiftStoreImpl in room "a"'s map; a second
                // create("a") finds it at the lookup and returns it without constructing, while
                // create("b") gets a separate map and a new instance.
                roomStores[key] = store
            }
            // The stored value is cast back to GiftStore; any other type found under this key
            // would raise ClassCastException.
            return store as GiftStore
        }
    }

}
