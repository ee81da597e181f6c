/*
 * Defines the contract for connecting this live room's host with hosts of other rooms, plus a
 * factory that hands out one implementation per live room. Callers get an instance from create,
 * read coHostState, attach a CoHostListener, and then drive the connection: request or cancel
 * toward a target host, accept or reject an incoming one, and exit. Each operation reports back
 * through an optional CompletionHandler instead of a return value.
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
 * The factory in the companion builds CoHostStoreImpl for this type and keeps it in the shared
 * store registry under the room's live ID.
 */
abstract class CoHostStore {

    abstract val coHostState: CoHostState

    /**
     * The instance stays referenced from the registry after the caller is done with it, so pair
     * every add with removeCoHostListener.
     */
    abstract fun addCoHostListener(listener: CoHostListener)

    abstract fun removeCoHostListener(listener: CoHostListener)

    /**
     * The target is addressed by its live ID, and layoutTemplate, timeout and extraInfo are passed
     * to the implementation as given; completion may be null when no result callback is wanted.
     */
    abstract fun requestHostConnection(targetHostLiveID: String, layoutTemplate: CoHostLayoutTemplate, timeout: Int,
                                       extraInfo: String, completion: CompletionHandler?)

    abstract fun cancelHostConnection(toHostLiveID: String, completion: CompletionHandler?)

    /**
     * The accept and reject calls take the requesting host's live ID, the mirror of the live ID
     * used by the sender in requestHostConnection and cancelHostConnection.
     */
    abstract fun acceptHostConnection(fromHostLiveID: String, completion: CompletionHandler?)

    abstract fun rejectHostConnection(fromHostLiveID: String, completion: CompletionHandler?)

    abstract fun exitHostConnection(completion: CompletionHandler?)

    /**
     * The cursor string is passed through unchanged, and the candidates reach the caller only
     * through completion, as the function returns nothing.
     */
    abstract fun getCoHostCandidates(cursor: String, completion: CompletionHandler?)

    companion object {
        // @JvmStatic lets Java call CoHostStore.create(id) directly. The first call for a live ID
        // builds the store and later calls reuse it: create("room1") twice returns the same
        // CoHostStoreImpl, while create("room2") gets a separate one.
        @JvmStatic
        fun create(liveID: String): CoHostStore {
            val storeRegistry: StoreRegistry = StoreRegistry.shared()
            // Global stores are shared singletons, not bound to a live room
            if (CoHostStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as CoHostStore
            }
            if (CoHostStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as CoHostStore
            }
            if (CoHostStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as CoHostStore
            }
            if (CoHostStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as CoHostStore
            }
            val logger: Logger = storeRegistry.logger
            // An empty liveID is only logged at level 1 and does not stop the call, so a store is
            // still built and cached under that empty key.
            if (liveID.isEmpty()) {
                logger.log(1, "getStore ${CoHostStore::class.java.simpleName} liveID is empty")
            }
            // Room-bound stores are cached per live ID and per store type
            val storeMap = storeRegistry.stores.getOrPut(liveID) { ConcurrentHashMap() }
            // The class name is this type's slot in the room's map, so that it sits beside
            // the other store types of the same room without colliding with them.
            val key = CoHostStore::class.java.name
            var store = storeMap[key]
            if (store == null) {
                // The store is chosen by matching the class name against each room-bound store
                // type, and for this class it resolves to CoHostStoreImpl(liveID).
                store = when (CoHostStore::class.java.name) {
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
                // Writing the new instance back is what makes later calls for the same live ID
                // return it instead of building another one.
                storeMap[key] = store
            }
            return store as CoHostStore
        }
    }
}
