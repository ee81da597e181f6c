/*
 * Defines the contract for audio effects: ear monitoring on/off and volume, voice changer, reverb
 * and reset, with the current settings exposed through audioEffectState. Callers get the instance
 * from the static shared() accessor and then call the setters on it. Because shared() returns
 * AudioEffectStoreImpl.shared() on every call, all callers work on one object and see the same
 * state. The accessor has the same layout as the other store accessors: it compares the requesting
 * class name with each global-singleton type in turn.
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
 * Abstract, so callers cannot construct it; they reach the one working instance only through
 * shared().
 */
abstract class AudioEffectStore {

    /**
     * Declared as a val with no setter, so callers only read the effect settings here and change
     * them through the methods below.
     */
    abstract val audioEffectState: AudioEffectState

    /**
     * Only turns ear monitoring on or off; the monitoring level is a separate call,
     * setVoiceEarMonitorVolume.
     */
    abstract fun setVoiceEarMonitorEnable(enable: Boolean)

    /**
     * This declaration checks no bounds on the Int; the values accepted are up to
     * AudioEffectStoreImpl, the instance that shared() hands out.
     */
    abstract fun setVoiceEarMonitorVolume(volume: Int)

    /**
     * The argument is an AudioChangerType, so the choice is limited to that type's constants
     * rather than a raw number.
     */
    abstract fun setAudioChangerType(type: AudioChangerType)

    /**
     * Same pattern as the voice changer: the reverb is picked from AudioReverbType's constants.
     */
    abstract fun setAudioReverbType(type: AudioReverbType)

    abstract fun reset()

    companion object {
        // @JvmStatic lets Java callers write AudioEffectStore.shared() without going through the
        // Companion object.
        @JvmStatic
        fun shared(): AudioEffectStore {
            val registry = StoreRegistry.shared()
            // Device and live-list stores are global singletons
            if (AudioEffectStore::class.java.name == AudioEffectStore::class.java.name) {
                // The class name is compared with itself, so this branch always matches and every
                // call returns the AudioEffectStoreImpl singleton.
                return AudioEffectStoreImpl.shared()
            }
            if (AudioEffectStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as AudioEffectStore
            }
            if (AudioEffectStore::class.java.name == DeviceStore::class.java.name) {
                return DeviceStoreImpl.shared() as AudioEffectStore
            }
            if (AudioEffectStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as AudioEffectStore
            }
            // Other stores are kept per live ID; here the live ID is empty
            registry.logger.log(
                1,
                "getStore ${AudioEffectStore::class.java.simpleName} liveID is empty"
            )
            val liveStores = registry.stores.getOrPut("") { ConcurrentHashMap<String, Any>() }
            val key = AudioEffectStore::class.java.name
            val store = liveStores.getOrPut(key) {
                when (AudioEffectStore::class.java.name) {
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
            return store as AudioEffectStore
        }
    }
}
