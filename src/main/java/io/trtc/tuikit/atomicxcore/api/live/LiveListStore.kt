/*
 * Defines the process-wide entry point for the live list. It is an abstract store with a state
 * property, listener registration, and callback-based calls that create, end, join, leave, fetch
 * and update live sessions and their metadata. Callers get the single instance through shared(),
 * which reads the store registry and then returns the LiveListStoreImpl singleton. Every
 * operation reports back through an optional completion handler, so results arrive through
 * callbacks instead of return values. Listener registration pairs addLiveListListener with
 * removeLiveListListener.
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

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Concrete behaviour comes from the object LiveListStoreImpl.shared() returns; this type only fixes
 * the contract that callers program against.
 */
abstract class LiveListStore {

    abstract val liveState: LiveListState

    abstract fun reset()

    abstract fun addLiveListListener(listener: LiveListListener)

    abstract fun removeLiveListListener(listener: LiveListListener)

    /**
     * createLive, fetchLiveInfo and joinLive all use LiveInfoCompletionHandler. Every completion
     * in this store is nullable, so callers may pass null when they need no callback.
     */
    abstract fun createLive(
        liveInfo: LiveInfo,
        completion: LiveInfoCompletionHandler?
    )

    abstract fun endLive(completion: StopLiveCompletionHandler?)

    abstract fun fetchLiveInfo(
        liveID: String,
        completion: LiveInfoCompletionHandler?
    )

    abstract fun updateLiveInfo(
        liveInfo: LiveInfo,
        modifyFlagList: List<LiveInfo.ModifyFlag>,
        completion: CompletionHandler?
    )

    abstract fun fetchLiveList(
        cursor: String,
        count: Int,
        completion: CompletionHandler?
    )

    abstract fun leaveLive(completion: CompletionHandler?)

    abstract fun joinLive(
        liveID: String,
        completion: LiveInfoCompletionHandler?
    )

    abstract fun queryMetaData(
        keys: List<String>,
        completion: MetaDataCompletionHandler?
    )

    /**
     * Values in the map are nullable String, so an entry may carry a key with a null value. The
     * parameter is typed as java.util.HashMap rather than Kotlin's read-only Map.
     */
    abstract fun updateLiveMetaData(
        metaData: HashMap<String, String?>,
        completion: CompletionHandler?
    )

    companion object {

        // @JvmStatic exposes shared() as a static method on LiveListStore for Java callers,
        // besides the Companion access that Kotlin uses.
        @JvmStatic
        fun shared(): LiveListStore {
            // The registry is read before any branch is taken, so it is obtained even though the
            // singleton branch below returns first.
            val registry: StoreRegistry = StoreRegistry.shared()
            // Device stores and the live list store are singletons kept by their own holders
            if (LiveListStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as LiveListStore
            }
            if (LiveListStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as LiveListStore
            }
            if (LiveListStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as LiveListStore
            }
            // This check compares LiveListStore with itself, so it always holds and shared()
            // returns the LiveListStoreImpl singleton. The three checks above compare against distinct device
            // store classes and never match here.
            if (LiveListStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared()
            }
            val logger: Logger = registry.logger
            logger.log(
                1,
                "getStore ${LiveListStore::class.java.simpleName} liveID is empty"
            )
            // Stores are cached per live ID, then per store class
            val liveStores = registry.stores.getOrPut("") { ConcurrentHashMap() }
            val key = LiveListStore::class.java.name
            val store = liveStores.getOrPut(key) {
                when (LiveListStore::class.java.name) {
                    BarrageStore::class.java.name -> BarrageStoreImpl("")
                    BattleStore::class.java.name -> BattleStoreImpl("")
                    CoGuestStore::class.java.name -> CoGuestStoreImpl("")
                    CoHostStore::class.java.name -> CoHostStoreImpl("")
                    GiftStore::class.java.name -> GiftStoreImpl("")
                    LikeStore::class.java.name -> LikeStoreImpl("")
                    LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl("")
                    LiveSeatStore::class.java.name -> LiveSeatStoreImpl("")
                    LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl("")
                    else -> throw Exception("type is not supported")
                }
            }
            return store as LiveListStore
        }
    }
}
