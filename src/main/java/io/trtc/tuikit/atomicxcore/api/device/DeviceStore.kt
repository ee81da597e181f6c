/*
 * Defines the contract for local capture and output devices: camera open, close, switch and test;
 * microphone open and close; audio route; output and capture volume; screen sharing; mirroring;
 * video quality; and reset. The current device state is exposed through deviceState. Callers get
 * the instance from the static shared() accessor, which returns DeviceStoreImpl.shared() on every
 * call, so every caller drives the same devices through one object. Asynchronous starts report
 * back through an optional CompletionHandler. setFocus is internal and stays within the module.
 */
package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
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
import io.trtc.tuikit.atomicxcore.api.view.CameraView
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
 * Abstract, so callers cannot construct it; the single working instance comes only from shared().
 */
abstract class DeviceStore {

    /**
     * Read-only on this type; device status changes only through the methods below.
     */
    abstract val deviceState: DeviceState

    /**
     * Takes the target facing as a Boolean rather than toggling, so calling it twice with the same
     * value asks for the same camera both times.
     */
    abstract fun switchCamera(isFront: Boolean)

    /**
     * The completion is nullable, so callers that don't need the outcome may pass null.
     */
    abstract fun openLocalCamera(isFront: Boolean, completion: CompletionHandler?)

    abstract fun closeLocalCamera()

    /**
     * Needs a CameraView to show the test preview; stopCameraTest is the matching call that ends
     * it.
     */
    abstract fun startCameraTest(cameraView: CameraView, completion: CompletionHandler?)

    abstract fun stopCameraTest()

    /**
     * Like openLocalCamera, it reports through an optional completion; closeLocalMicrophone takes
     * none.
     */
    abstract fun openLocalMicrophone(completion: CompletionHandler?)

    abstract fun closeLocalMicrophone()

    /**
     * The route is an AudioRoute constant, not a free-form value.
     */
    abstract fun setAudioRoute(audioRoute: AudioRoute)

    /**
     * Output and capture volume are set separately, and this declaration checks no range on either
     * Int.
     */
    abstract fun setOutputVolume(volume: Int)

    abstract fun setCaptureVolume(volume: Int)

    /**
     * Takes no arguments and no completion, so its outcome reaches callers only through
     * deviceState, if at all.
     */
    abstract fun startScreenShare()

    abstract fun stopScreenShare()

    /**
     * The mirror mode comes from the MirrorType constants.
     */
    abstract fun switchMirror(mirrorType: MirrorType)

    abstract fun updateVideoQuality(quality: VideoQuality)

    abstract fun reset()

    /**
     * Internal, so only code in the same module can call it, even though the class is public.
     */
    internal abstract fun setFocus(owner: DeviceFocusOwner)

    companion object {
        // @JvmStatic lets Java callers write DeviceStore.shared() directly.
        @JvmStatic
        fun shared(): DeviceStore {
            val registry = StoreRegistry.shared()
            // Device and live-list stores are global singletons
            if (DeviceStore::class.java.name == AudioEffectStore::class.java.name) {
                return AudioEffectStoreImpl.shared() as DeviceStore
            }
            if (DeviceStore::class.java.name == BaseBeautyStore::class.java.name) {
                return BaseBeautyStoreImpl.shared() as DeviceStore
            }
            if (DeviceStore::class.java.name == DeviceStore::class.java.name) {
                // The two comparisons above are against other class names and fail. This one
                // compares DeviceStore with itself, so it always matches and every call returns
                // the DeviceStoreImpl singleton.
                return DeviceStoreImpl.shared()
            }
            if (DeviceStore::class.java.name == LiveListStore::class.java.name) {
                return LiveListStoreImpl.shared() as DeviceStore
            }
            // Other stores are kept per live ID; here the live ID is empty
            registry.logger.log(
                1,
                "getStore ${DeviceStore::class.java.simpleName} liveID is empty"
            )
            val liveStores = registry.stores.getOrPut("") { ConcurrentHashMap<String, Any>() }
            val key = DeviceStore::class.java.name
            val store = liveStores.getOrPut(key) {
                when (DeviceStore::class.java.name) {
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
            return store as DeviceStore
        }
    }
}
