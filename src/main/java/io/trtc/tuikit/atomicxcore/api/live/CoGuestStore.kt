/*
 * Declares the co-guest API of a live room, which covers both ways of joining a seat. An audience
 * member applies for a seat index with a timeout and optional extra info, and the application is
 * accepted or rejected by user ID. Or a user is invited to a seat, and the invitation is accepted
 * or rejected by inviter ID. Either side can cancel, and disconnect ends the connection. Host and
 * guest events arrive through separate listener types. The companion factory returns one
 * CoGuestStoreImpl per liveID, cached in StoreRegistry.shared, so host-side and guest-side calls
 * for the same room act on one instance.
 */
package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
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
 * Has no constructor arguments or state of its own; every member is abstract except the companion
 * factory that picks and caches the implementation.
 */
abstract class CoGuestStore {

    /**
     * Provided by the implementation; since create returns the cached instance for a room, host
     * and guest code for that liveID read the same store's state.
     */
    abstract val coGuestState: CoGuestState

    /**
     * Apply to become coGuest
     * @param seatIndex Seat number
     * @param timeout Timeout
     * @param extraInfo Extra information
     * @param completion Completion callback
     */
    abstract fun applyForSeat(seatIndex: Int, timeout: Int, extraInfo: String?, completion: CompletionHandler?)

    /**
     * Cancel coGuest application
     * @param completion Completion callback
     */
    abstract fun cancelApplication(completion: CompletionHandler?)

    /**
     * Accept coGuest application
     * @param userID User ID to accept
     * @param completion Completion callback
     */
    abstract fun acceptApplication(userID: String, completion: CompletionHandler?)

    /**
     * Reject coGuest application
     * @param userID User ID to reject
     * @param completion Completion callback
     */
    abstract fun rejectApplication(userID: String, completion: CompletionHandler?)

    /**
     * Invite audience to connect
     * @param inviteeID Invitee user ID
     * @param seatIndex Seat number
     * @param timeout Timeout
     * @param extraInfo Extra information
     * @param completion Completion callback
     */
    abstract fun inviteToSeat(
        inviteeID: String,
        seatIndex: Int,
        timeout: Int,
        extraInfo: String?,
        completion: CompletionHandler?
    )

    /**
     * Cancel coGuest invitation
     * @param inviteeID Invitee user ID
     * @param completion Completion callback
     */
    abstract fun cancelInvitation(inviteeID: String, completion: CompletionHandler?)

    /**
     * Accept coGuest invitation
     * @param inviterID Inviter ID
     * @param completion Completion callback
     */
    abstract fun acceptInvitation(inviterID: String, completion: CompletionHandler?)

    /**
     * Reject coGuest invitation
     * @param inviterID Inviter ID
     * @param completion Completion callback
     */
    abstract fun rejectInvitation(inviterID: String, completion: CompletionHandler?)

    /**
     * Disconnect coGuest connection
     * @param completion Completion callback
     */
    abstract fun disconnect(completion: CompletionHandler?)

    /**
     * Add host listener
     * @param listener Host event listener
     */
    abstract fun addHostListener(listener: HostListener)

    /**
     * Remove host listener
     * @param listener Host event listener
     */
    abstract fun removeHostListener(listener: HostListener)

    /**
     * Add guest listener
     * @param listener Guest event listener
     */
    abstract fun addGuestListener(listener: GuestListener)

    /**
     * Remove guest listener
     * @param listener Guest event listener
     */
    abstract fun removeGuestListener(listener: GuestListener)

    /**
     * Holds the factory only; it keeps no fields, and all caching lives in the registry's maps,
     * which it shares with the other store types' create methods.
     */
    companion object {
        /**
         * Create CoGuestStore instance bound to a live room
         * @param liveID Live room ID to bind
         * @return CoGuestStore instance bound to the specified live room
         */
        @JvmStatic
        fun create(liveID: String): CoGuestStore {
            // Fetched on each call; the per-room map taken from it below is the same object that
            // GiftStore.create and BattleStore.create use for that liveID.
            val registry = StoreRegistry.shared()
            // Device and live list stores are shared singletons, not bound to a live room
            if (CoGuestStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as CoGuestStore
            }
            if (CoGuestStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as CoGuestStore
            }
            if (CoGuestStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as CoGuestStore
            }
            if (CoGuestStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as CoGuestStore
            }
            val logger = registry.logger
            if (liveID.isEmpty()) logger.log(
                1,
                "getStore ${CoGuestStore::class.java.simpleName} liveID is empty"
            )
            // Other stores are cached per live room and per store type
            val roomStores = registry.stores.getOrPut(liveID) { ConcurrentHashMap() }
            // Computed from this room's map and CoGuestStore's class, and reused for both the
            // lookup and the later write, so a store created here is found by the next call.
            val key = CoGuestStore::class.java.name
            var store = roomStores[key]
            // A miss means no co-guest store exists yet for this liveID; on a hit the existing one
            // is returned unchanged and no constructor runs.
            if (store == null) {
                store = when (CoGuestStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    BattleStore::class.java.name -> BattleStoreImpl(liveID)
                    // This is the matched arm: the when compares CoGuestStore's class name with
                    // each candidate's, so CoGuestStoreImpl is constructed with the requested
                    // liveID.
                    CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                    CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                    GiftStore::class.java.name -> GiftStoreImpl(liveID)
                    LikeStore::class.java.name -> LikeStoreImpl(liveID)
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                    else -> throw Exception("type is not supported")
                }
                // Example: if host code calls create("r") and a guest-side component later calls
                // create("r"), both reach this map; the first stores the new instance here, and
                // the second finds it and gets the same object. A call to create("s") fills a
                // different room's map.
                roomStores[key] = store
            }
            // Cast back to CoGuestStore; a different class stored under this key would throw
            // ClassCastException at this point.
            return store as CoGuestStore
        }
    }

}
