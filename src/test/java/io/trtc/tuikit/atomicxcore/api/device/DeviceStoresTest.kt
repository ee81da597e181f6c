/*
 * Checks the three process-wide device stores. Values set on each store show up in its state
 * flows, both through the same reference and through a fresh shared() call, and reset() restores
 * the defaults: ear monitor off, changer NONE, smooth level 0, and camera, microphone and screen
 * share all off.
 */
package io.trtc.tuikit.atomicxcore.api.device

import io.trtc.tuikit.atomicxcore.api.ok
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceStoresTest {
    @Test
    fun audioEffectsAreSetAndReset() {
        val store = AudioEffectStore.shared()
        store.setVoiceEarMonitorEnable(true)
        store.setAudioChangerType(AudioChangerType.CHILD)
        assertTrue(store.audioEffectState.isEarMonitorOpened.value)
        assertEquals(AudioChangerType.CHILD, AudioEffectStore.shared().audioEffectState.audioChangerType.value)

        store.reset()
        assertFalse(store.audioEffectState.isEarMonitorOpened.value)
        assertEquals(AudioChangerType.NONE, store.audioEffectState.audioChangerType.value)
    }

    @Test
    fun beautyLevelsAreSetAndReset() {
        val store = BaseBeautyStore.shared()
        store.setSmoothLevel(6f)
        assertEquals(6f, BaseBeautyStore.shared().baseBeautyState.smoothLevel.value)
        store.reset()
        assertEquals(0f, store.baseBeautyState.smoothLevel.value)
    }

    @Test
    fun openedDevicesShowInTheDeviceState() {
        val store = DeviceStore.shared()
        val state = store.deviceState
        // Passing false opens the rear camera, which is why isFrontCamera is false below.
        ok { store.openLocalCamera(false, it) }
        ok { store.openLocalMicrophone(it) }
        store.startScreenShare()
        // Screen sharing takes no completion, so its state is expected to be set as soon as the
        // call returns.
        assertTrue(state.isCameraOpened.value && state.isMicrophoneOpened.value && state.isScreenSharing.value)
        assertFalse(state.isFrontCamera.value)

        store.reset()
        assertFalse(state.isCameraOpened.value || state.isMicrophoneOpened.value || state.isScreenSharing.value)
    }
}
