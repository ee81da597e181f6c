/*
 * Holds the local voice's ear-monitor and effect settings as a process-wide singleton. Each setter
 * first applies the value to the audio effect manager of the room engine's TRTC cloud, then
 * records it in the StateFlow that audioEffectState exposes. The state shows what was last
 * requested and is never read back from the manager. reset applies the defaults through the same
 * setters.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectState
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The local voice's effects, set on TRTC's audio effect manager (the effect types by their
 * position in the enums, NONE first).
 */
class AudioEffectStoreImpl private constructor() : AudioEffectStore() {
    /**
     * Taken once, when the singleton is built.
     */
    private val effects = TUIRoomEngine.sharedInstance().trtcCloud.audioEffectManager
    private val isEarMonitorOpened = MutableStateFlow(false)
    /**
     * Starts at 100, the same value reset restores.
     */
    private val earMonitorVolume = MutableStateFlow(DEFAULT_VOLUME)
    private val audioChangerType = MutableStateFlow(AudioChangerType.NONE)
    private val audioReverbType = MutableStateFlow(AudioReverbType.NONE)
    override val audioEffectState = AudioEffectState(isEarMonitorOpened, earMonitorVolume, audioChangerType, audioReverbType)

    override fun setVoiceEarMonitorEnable(enable: Boolean) {
        effects.enableVoiceEarMonitor(enable)
        isEarMonitorOpened.value = enable
    }

    override fun setVoiceEarMonitorVolume(volume: Int) {
        effects.setVoiceEarMonitorVolume(volume)
        earMonitorVolume.value = volume
    }

    override fun setAudioChangerType(type: AudioChangerType) {
        // The ordinal is sent, so reordering AudioChangerType changes which effect each value
        // selects.
        effects.setVoiceChangerType(type.ordinal)
        audioChangerType.value = type
    }

    override fun setAudioReverbType(type: AudioReverbType) {
        effects.setVoiceReverbType(type.ordinal)
        audioReverbType.value = type
    }

    /**
     * Goes through the setters, so the engine and the flows change together.
     */
    override fun reset() {
        setVoiceEarMonitorEnable(false)
        setVoiceEarMonitorVolume(DEFAULT_VOLUME)
        setAudioChangerType(AudioChangerType.NONE)
        setAudioReverbType(AudioReverbType.NONE)
    }

    companion object {
        private const val DEFAULT_VOLUME = 100
        /**
         * Built on the first call to shared(). Every later call returns the same instance.
         */
        private val instance by lazy { AudioEffectStoreImpl() }

        @JvmStatic
        fun shared(): AudioEffectStoreImpl = instance
    }
}
