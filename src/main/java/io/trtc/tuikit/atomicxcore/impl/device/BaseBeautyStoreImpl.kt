/*
 * Keeps one process-wide set of three beauty levels: smoothing, whitening and ruddiness. Each
 * setter first passes its value to the room engine's TRTC beauty manager and then publishes it in
 * the matching flow behind baseBeautyState. Observers therefore see a level only after it was
 * handed to TRTC. reset goes through the same setters to bring all three back to 0.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyState
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The camera image's beauty levels, set on TRTC's beauty manager as given.
 */
class BaseBeautyStoreImpl private constructor() : BaseBeautyStore() {
    private val beauty = TUIRoomEngine.sharedInstance().trtcCloud.beautyManager
    private val smoothLevel = MutableStateFlow(0f)
    private val whitenessLevel = MutableStateFlow(0f)
    private val ruddyLevel = MutableStateFlow(0f)
    override val baseBeautyState = BaseBeautyState(smoothLevel, whitenessLevel, ruddyLevel)

    override fun setSmoothLevel(smoothLevel: Float) {
        // Smoothing goes to TRTC's general beauty level, and the value is passed unchecked, so the
        // valid range is whatever TRTC accepts.
        beauty.setBeautyLevel(smoothLevel)
        this.smoothLevel.value = smoothLevel
    }

    override fun setWhitenessLevel(whitenessLevel: Float) {
        beauty.setWhitenessLevel(whitenessLevel)
        this.whitenessLevel.value = whitenessLevel
    }

    override fun setRuddyLevel(ruddyLevel: Float) {
        beauty.setRuddyLevel(ruddyLevel)
        this.ruddyLevel.value = ruddyLevel
    }

    override fun reset() {
        setSmoothLevel(0f)
        setWhitenessLevel(0f)
        setRuddyLevel(0f)
    }

    companion object {
        /**
         * lazy, which is synchronized by default, builds the one instance on the first shared()
         * call; the private constructor keeps every caller on these same flows.
         */
        private val instance by lazy { BaseBeautyStoreImpl() }

        @JvmStatic
        fun shared(): BaseBeautyStoreImpl = instance
    }
}
