/*
 * Defines the per-live seat store. It covers locking, taking, leaving and moving seats, kicking
 * users, and opening or closing a remote user's camera and microphone, each reporting through a
 * completion handler. Instances come from create(liveID), which skips the singleton holders, logs
 * through the registry logger and then caches one LiveSeatStoreImpl per live ID in the shared
 * store registry. Repeated create calls with the same liveID therefore return the same object,
 * while different IDs get separate stores. Two module-internal sets track users with audio and
 * with video streams alongside the public state.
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
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.StoreRegistry

import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

abstract class LiveSeatStore {

    abstract val liveSeatState: LiveSeatState

    abstract fun addLiveSeatEventListener(listener: LiveSeatListener)

    abstract fun removeLiveSeatEventListener(listener: LiveSeatListener)

    abstract fun lockSeat(seatIndex: Int, completion: CompletionHandler?)

    abstract fun unlockSeat(seatIndex: Int, completion: CompletionHandler?)

    /**
     * muteMicrophone takes no completion while unmuteMicrophone does, so only unmuting can report
     * its outcome to the caller.
     */
    abstract fun muteMicrophone()

    abstract fun unmuteMicrophone(completion: CompletionHandler?)

    abstract fun openRemoteCamera(
        userID: String,
        policy: DeviceControlPolicy,
        completion: CompletionHandler?
    )

    abstract fun closeRemoteCamera(
        userID: String,
        completion: CompletionHandler?
    )

    abstract fun openRemoteMicrophone(
        userID: String,
        policy: DeviceControlPolicy,
        completion: CompletionHandler?
    )

    abstract fun closeRemoteMicrophone(
        userID: String,
        completion: CompletionHandler?
    )

    abstract fun takeSeat(seatIndex: Int, completion: CompletionHandler?)

    /**
     * Callers that omit policy get MoveSeatPolicy.ABORT_WHEN_OCCUPIED; overrides inherit this
     * default and cannot declare their own. Unlike the other calls, completion is non-null here
     * and must always be passed.
     */
    abstract fun moveUserToSeat(
        userID: String,
        targetIndex: Int,
        policy: MoveSeatPolicy = MoveSeatPolicy.ABORT_WHEN_OCCUPIED,
        completion: CompletionHandler
    )

    abstract fun leaveSeat(completion: CompletionHandler?)

    abstract fun kickUserOutOfSeat(userID: String, completion: CompletionHandler?)

    /**
     * LinkedHashSet keeps user IDs unique and in insertion order, so adding an ID twice leaves one
     * entry. Being internal, the set is reachable from code in the same module but not from
     * outside it.
     */
    internal val hasAudioStreamUserList: MutableSet<String> = LinkedHashSet()

    /**
     * This set is kept apart from the audio set, so a user ID can appear in either, both or
     * neither.
     */
    internal val hasVideoStreamUserList: MutableSet<String> = LinkedHashSet()

    companion object {

        @JvmStatic
        fun create(liveID: String): LiveSeatStore {
            val registry: StoreRegistry = StoreRegistry.shared()
            // Device stores and the live list store are singletons kept by their own holders
            if (LiveSeatStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as LiveSeatStore
            }
            if (LiveSeatStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as LiveSeatStore
            }
            if (LiveSeatStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as LiveSeatStore
            }
            if (LiveSeatStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as LiveSeatStore
            }
            val logger: Logger = registry.logger
            if (liveID.isEmpty()) logger.log(
                1,
                "getStore ${LiveSeatStore::class.java.simpleName} liveID is empty"
            )
            // Stores are cached per live ID, then per store class
            val liveStores = registry.stores.getOrPut(liveID) { ConcurrentHashMap() }
            // The first create for a liveID adds its inner map, and later calls reuse it. The slot
            // for this store class within that map is its class name.
            val key = LiveSeatStore::class.java.name
            // The factory lambda runs only when nothing is cached under the key, and the when
            // matches the LiveSeatStore branch, building a LiveSeatStoreImpl bound to liveID. For
            // example, calling create("a") twice yields one instance, while create("b") yields a
            // second, separate one.
            val store = liveStores.getOrPut(key) {
                when (LiveSeatStore::class.java.name) {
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
            // The cast throws ClassCastException if an object of another type was cached under
            // this key.
            return store as LiveSeatStore
        }
    }
}
