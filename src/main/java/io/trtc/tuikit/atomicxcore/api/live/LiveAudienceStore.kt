/*
 * Exposes audience management for one live room: reading the audience state, listening for
 * audience events, fetching the audience list, muting chat, granting or revoking administrator
 * rights and removing users. The abstract store describes these operations, and its companion's
 * create maps a live ID to a single cached LiveAudienceStoreImpl in the shared store registry.
 * Typical use is to call create, add a LiveAudienceListener, then call fetchAudienceList and the
 * management operations. Each operation reports its result through an optional CompletionHandler.
 * Every caller using the same live ID gets the same instance and therefore shares its state and
 * listeners.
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
 * Each instance handed out by create is a LiveAudienceStoreImpl tied to the live ID it was created
 * with.
 */
abstract class LiveAudienceStore {

    /**
     * This state is held by the per-room instance, so every caller that uses the same live ID
     * reads the same state.
     */
    abstract val liveAudienceState: LiveAudienceState

    /**
     * Subscribe to live audience-related event callbacks.
     *
     * @param listener Listener.
     */
    abstract fun addLiveAudienceListener(listener: LiveAudienceListener)

    /**
     * Unsubscribe from live audience-related event callbacks.
     *
     * @param listener Listener.
     */
    abstract fun removeLiveAudienceListener(listener: LiveAudienceListener)

    /**
     * Request audience list for current live room.
     *
     * @param completion Completion callback.
     */
    abstract fun fetchAudienceList(completion: CompletionHandler?)

    /**
     * Mute or unmute user chat.
     * - isDisable = true: mute user
     * - isDisable = false: unmute user
     *
     * @param userID User ID.
     * @param isDisable Whether to disable send message.
     * @param completion Completion callback.
     */
    abstract fun disableSendMessage(userID: String, isDisable: Boolean, completion: CompletionHandler?)

    /**
     * Set user as room administrator.
     *
     * @param userID User ID.
     * @param completion Completion callback.
     */
    abstract fun setAdministrator(userID: String, completion: CompletionHandler?)

    /**
     * Revoke room administrator.
     *
     * @param userID User ID.
     * @param completion Completion callback.
     */
    abstract fun revokeAdministrator(userID: String, completion: CompletionHandler?)

    /**
     * Kick user out of the live room.
     *
     * @param userID User ID.
     * @param completion Completion callback.
     */
    abstract fun kickUserOutOfRoom(userID: String, completion: CompletionHandler?)

    /**
     * The factory lives in the companion so that callers reach the store through the type itself
     * instead of constructing an implementation.
     */
    companion object {
        // @JvmStatic exposes create as a static method to Java. The first call for a room stores a
        // new LiveAudienceStoreImpl in the registry, and later calls return it: create("room1")
        // twice yields one object, and create("room2") yields another.
        @JvmStatic
        fun create(liveID: String): LiveAudienceStore {
            // The registry is process-wide, so what it holds, including this room's store and the
            // listeners attached to it, outlives any single caller.
            val storeRegistry: StoreRegistry = StoreRegistry.shared()
            // Global stores are shared singletons, not bound to a live room
            if (LiveAudienceStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as LiveAudienceStore
            }
            if (LiveAudienceStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as LiveAudienceStore
            }
            val logger: Logger = storeRegistry.logger
            // An empty live ID is logged at level 1 but not rejected, so the store is still
            // created and cached under the empty key.
            if (liveID.isEmpty()) {
                logger.log(1, "getStore ${LiveAudienceStore::class.java.simpleName} liveID is empty")
            }
            // Room-bound stores are cached per live ID and per store type
            val storeMap = storeRegistry.stores.getOrPut(liveID) { ConcurrentHashMap() }
            // The class name is the slot key inside the room's map, which keeps
            // this store apart from the room's other stores.
            val key = LiveAudienceStore::class.java.name
            var store = storeMap[key]
            // A missing entry means this is the first request for this store type in this room, so
            // an instance is built below.
            if (store == null) {
                // The class name decides which implementation is built, and for this class it
                // matches LiveAudienceStoreImpl(liveID).
                store = when (LiveAudienceStore::class.java.name) {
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
                // Putting the instance into the room's map makes every later create with the same
                // live ID return this object.
                storeMap[key] = store
            }
            // The value returned is either the object just built or the one cached by an earlier
            // call for this room.
            return store as LiveAudienceStore
        }
    }
}
