/*
 * Read-only streams for the local camera, microphone, screen share, audio output and video
 * settings. Each is a StateFlow, so it always has a current value to read.
 */
package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

class DeviceState(
    val isCameraOpened: StateFlow<Boolean>,
    val isFrontCamera: StateFlow<Boolean>,
    val isMicrophoneOpened: StateFlow<Boolean>,
    val isScreenSharing: StateFlow<Boolean>,
    val audioRoute: StateFlow<AudioRoute>,
    val outputVolume: StateFlow<Int>,
    val captureVolume: StateFlow<Int>,
    val mirrorType: StateFlow<MirrorType>,
    val videoQuality: StateFlow<VideoQuality>,
    val focusOwner: StateFlow<DeviceFocusOwner>,
)

/**
 * Only two output routes are modelled here: the loudspeaker and the earpiece.
 */
enum class AudioRoute { SPEAKERPHONE, EARPIECE }

enum class MirrorType { AUTO, ENABLE, DISABLE }

enum class VideoQuality { Q360P, Q540P, Q720P, Q1080P }

/**
 * Which feature of the app drives the local devices.
 */
enum class DeviceFocusOwner { LIVE, CALL }
