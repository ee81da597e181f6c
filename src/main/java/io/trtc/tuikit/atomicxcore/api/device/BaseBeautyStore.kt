/*
 * Defines the contract for basic face beautification: smoothing, whiteness and ruddiness levels
 * plus reset, with the current values exposed through baseBeautyState. Callers get the instance
 * from the static shared() accessor and then call the level setters on it. shared() returns
 * BaseBeautyStoreImpl.shared() on every call, so all callers adjust and observe one shared object.
 * The accessor has the same layout as the other store accessors: it compares the requesting class
 * name with each global-singleton type in turn.
 */
package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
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
 * Abstract, so callers cannot construct it; the working instance comes only from shared().
 */
abstract class BaseBeautyStore {

    /**
     * Read-only on this type, so callers read the beauty levels here and change them through the
     * setters.
     */
    abstract val baseBeautyState: BaseBeautyState

    /**
     * The level is a Float, and this declaration checks no bounds; any clamping or accepted range
     * is set by BaseBeautyStoreImpl.
     */
    abstract fun setSmoothLevel(smoothLevel: Float)

    /**
     * Same Float form as the smoothing level and with the same lack of a range check here.
     */
    abstract fun setWhitenessLevel(whitenessLevel: Float)

    /**
     * The third independent level; setting it leaves smoothing and whiteness untouched unless the
     * implementation links them.
     */
    abstract fun setRuddyLevel(ruddyLevel: Float)

    abstract fun reset()

    companion object {
        // @JvmStatic exposes shared() as a static method to Java callers.
        @JvmStatic
        fun shared(): BaseBeautyStore {
            val registry = StoreRegistry.shared()
            // Device and live-list stores are global singletons
            if (BaseBeautyStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as BaseBeautyStore
            }
            if (BaseBeautyStore::class.java.name == BaseBeautyStore::class.java.name) {
                // The first comparison is against AudioEffectStore and fails. This one compares
                // BaseBeautyStore with itself, so it always matches and every call returns the
                // BaseBeautyStoreImpl singleton.
                return BaseBeautyStoreImpl.shared()
            }
            if (BaseBeautyStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as BaseBeautyStore
            }
            if (BaseBeautyStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as BaseBeautyStore
            }
            // Other stores are kept per live ID; here the live ID is empty
            registry.logger.log(
                1,
                "getStore ${BaseBeautyStore::class.java.simpleName} liveID is empty"
            )
            val liveStores = registry.stores.getOrPut("") { ConcurrentHashMap<String, Any>() }
            val key = BaseBeautyStore::class.java.name
            val store = liveStores.getOrPut(key) {
                when (BaseBeautyStore::class.java.name) {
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
            return store as BaseBeautyStore
        }
    }
}
