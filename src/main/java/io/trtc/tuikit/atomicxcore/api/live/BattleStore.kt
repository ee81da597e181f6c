/*
 * Declares the PK battle API for a live room: its state, requesting a battle with a list of users
 * and a timeout, and cancelling, accepting, rejecting or exiting by battle ID. It also covers
 * listener registration. Request completions go through BattleRequestCallback and the rest through
 * CompletionHandler. Instances come from the companion create. It reads StoreRegistry.shared, gets
 * or makes the map for liveID, and returns the BattleStoreImpl cached there under a class-derived
 * key, constructing and caching one on the first call, so all callers for a room drive one battle
 * instance.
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
 * BattleStore - PK battle state management and storage
 */
abstract class BattleStore {

    /**
     * Implemented by the store; since create returns one cached store per liveID, every caller for
     * the room sees the state of the same instance.
     */
    abstract val battleState: BattleState

    /**
     * Request battle with specified users
     * @param config Battle configuration
     * @param userIDList User IDs to invite
     * @param timeout Timeout
     * @param completion Completion callback with battle info
     */
    abstract fun requestBattle(
        config: BattleConfig,
        userIDList: List<String>,
        timeout: Int,
        completion: BattleRequestCallback?
    )

    /**
     * Cancel battle request
     * @param battleID Battle ID to cancel
     * @param userIDList User IDs to cancel request for
     * @param completion Completion callback
     */
    abstract fun cancelBattleRequest(
        battleID: String,
        userIDList: List<String>,
        completion: CompletionHandler?
    )

    /**
     * Accept battle invitation
     * @param battleID Battle ID to accept
     * @param completion Completion callback
     */
    abstract fun acceptBattle(battleID: String, completion: CompletionHandler?)

    /**
     * Reject battle invitation
     * @param battleID Battle ID to reject
     * @param completion Completion callback
     */
    abstract fun rejectBattle(battleID: String, completion: CompletionHandler?)

    /**
     * Exit from battle
     * @param battleID Battle ID to exit from
     * @param completion Completion callback
     */
    abstract fun exitBattle(battleID: String, completion: CompletionHandler?)

    /**
     * Add battle event listener
     * @param listener Battle event listener
     */
    abstract fun addBattleListener(listener: BattleListener)

    /**
     * Remove battle event listener
     * @param listener Battle event listener
     */
    abstract fun removeBattleListener(listener: BattleListener)

    /**
     * Holds the only factory; it keeps no state of its own and relies on the registry's maps,
     * which it shares with the other store types' factories.
     */
    companion object {
        /**
         * Create BattleStore instance bound to a live room
         * @param liveID Live room ID to bind
         * @return BattleStore instance bound to the specified live room
         */
        @JvmStatic
        fun create(liveID: String): BattleStore {
            // This is the same shared registry used by GiftStore.create and CoGuestStore.create,
            // so all three cache into one map per liveID and are told apart inside it by the class
            // name.
            val registry = StoreRegistry.shared()
            // Device and live list stores are shared singletons, not bound to a live room
            if (BattleStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as BattleStore
            }
            if (BattleStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as BattleStore
            }
            if (BattleStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as BattleStore
            }
            if (BattleStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as BattleStore
            }
            val logger = registry.logger
            if (liveID.isEmpty()) logger.log(
                1,
                "getStore ${BattleStore::class.java.simpleName} liveID is empty"
            )
            // Other stores are cached per live room and per store type
            val roomStores = registry.stores.getOrPut(liveID) { ConcurrentHashMap() }
            // The key comes from the room's map and BattleStore's class, and it addresses both the
            // read just below and the write after construction, so both hit the same slot.
            val key = BattleStore::class.java.name
            var store = roomStores[key]
            // Only a missing entry triggers construction, so BattleStoreImpl's constructor runs
            // once per liveID as long as the entry stays in the map.
            if (store == null) {
                store = when (BattleStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                    // This is the arm that matches, because the when compares BattleStore's class
                    // name with each candidate's; the new instance is bound to liveID.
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
                // Caching the new store here is what makes two calls to create("r1") return one
                // object: the first call fills the slot, and the second finds it non-null and
                // skips the when.
                roomStores[key] = store
            }
            // Cast back to the declared type; an entry of another class under this key would throw
            // ClassCastException.
            return store as BattleStore
        }
    }

}
