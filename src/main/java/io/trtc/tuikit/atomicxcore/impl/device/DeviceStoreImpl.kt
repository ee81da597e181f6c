/*
 * Drives the local camera, microphone, screen capture and audio and video settings on the room
 * engine's TRTCCloud, and mirrors each setting in a flow of deviceState. Plain settings such as
 * route, volumes, mirror, quality and facing are applied to TRTC and stored at once. Opening the
 * camera or microphone is asynchronous: the caller's completion is queued as a waiter. A single
 * TRTC listener, added when the singleton is built, sets the opened flag and answers the queued
 * waiters when TRTC reports the device ready. Closing clears the flag immediately, and reset
 * restores every default through the public setters in turn.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.DeviceFocusOwner
import io.trtc.tuikit.atomicxcore.api.device.DeviceState
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.api.view.CameraView
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The local camera, microphone and screen on TRTC (the room engine's TRTCCloud). Starts are
 * complete when TRTC reports the device ready; the screen share shows only in deviceState.
 */
class DeviceStoreImpl private constructor() : DeviceStore() {
    private val cloud = TUIRoomEngine.sharedInstance().trtcCloud
    private val isCameraOpened = MutableStateFlow(false)
    private val isFrontCamera = MutableStateFlow(true)
    private val isMicrophoneOpened = MutableStateFlow(false)
    private val isScreenSharing = MutableStateFlow(false)
    private val audioRoute = MutableStateFlow(AudioRoute.SPEAKERPHONE)
    private val outputVolume = MutableStateFlow(DEFAULT_VOLUME)
    private val captureVolume = MutableStateFlow(DEFAULT_VOLUME)
    private val mirrorType = MutableStateFlow(MirrorType.AUTO)
    private val videoQuality = MutableStateFlow(VideoQuality.Q720P)
    /**
     * Only stored here; no TRTC call in this class reads it.
     */
    private val focusOwner = MutableStateFlow(DeviceFocusOwner.LIVE)
    override val deviceState = DeviceState(isCameraOpened, isFrontCamera, isMicrophoneOpened, isScreenSharing, audioRoute,
        outputVolume, captureVolume, mirrorType, videoQuality, focusOwner)
    /**
     * Completions waiting for onCameraDidReady or onMicDidReady; copy-on-write lists let TRTC's
     * callback thread walk them while callers add more.
     */
    private val cameraWaiters = CopyOnWriteArrayList<CompletionHandler>()
    private val microphoneWaiters = CopyOnWriteArrayList<CompletionHandler>()

    init {
        cloud.addListener(object : TRTCCloudListener() {
            override fun onCameraDidReady() {
                isCameraOpened.value = true
                complete(cameraWaiters)
            }

            override fun onMicDidReady() {
                isMicrophoneOpened.value = true
                complete(microphoneWaiters)
            }

            override fun onScreenCaptureStarted() {
                isScreenSharing.value = true
            }

            // Any stop reason clears the flag, so a capture ended by the system looks the same as
            // one ended by stopScreenShare.
            override fun onScreenCaptureStopped(reason: Int) {
                isScreenSharing.value = false
            }
        })
    }

    private fun complete(waiters: MutableList<CompletionHandler>) {
        // It walks a snapshot and calls a handler only if remove() succeeded, so each waiter is
        // answered once even when ready callbacks overlap. For example, waiters [a, b] are both
        // removed and called, leaving the list empty. A waiter added after the snapshot waits for
        // the next ready event.
        waiters.toList().forEach { if (waiters.remove(it)) it.onSuccess() }
    }

    override fun switchCamera(isFront: Boolean) {
        cloud.deviceManager.switchCamera(isFront)
        isFrontCamera.value = isFront
    }

    override fun openLocalCamera(isFront: Boolean, completion: CompletionHandler?) {
        // Stored before startPreview because startPreview reads isFrontCamera to choose the
        // camera.
        isFrontCamera.value = isFront
        startPreview(null, completion)
    }

    private fun startPreview(view: TXCloudVideoView?, completion: CompletionHandler?) {
        // Queued before capture starts so that a quick onCameraDidReady cannot fire before the
        // waiter is in the list.
        completion?.let { cameraWaiters.add(it) }
        // A null view starts capture with no local rendering; the camera test passes its
        // CameraView's view here instead.
        cloud.startLocalPreview(isFrontCamera.value, view)
    }

    override fun closeLocalCamera() {
        cloud.stopLocalPreview()
        isCameraOpened.value = false
    }

    /**
     * Shares the camera waiters and flag with openLocalCamera, so a test preview also sets
     * isCameraOpened, and stopCameraTest stops the same preview.
     */
    override fun startCameraTest(cameraView: CameraView, completion: CompletionHandler?) = startPreview(cameraView.videoView, completion)

    override fun stopCameraTest() = closeLocalCamera()

    override fun openLocalMicrophone(completion: CompletionHandler?) {
        completion?.let { microphoneWaiters.add(it) }
        cloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
    }

    override fun closeLocalMicrophone() {
        cloud.stopLocalAudio()
        isMicrophoneOpened.value = false
    }

    override fun setAudioRoute(audioRoute: AudioRoute) {
        // Every route other than SPEAKERPHONE maps to the earpiece.
        cloud.setAudioRoute(if (audioRoute == AudioRoute.SPEAKERPHONE) TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER else TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
        this.audioRoute.value = audioRoute
    }

    override fun setOutputVolume(volume: Int) {
        cloud.setAudioPlayoutVolume(volume)
        outputVolume.value = volume
    }

    override fun setCaptureVolume(volume: Int) {
        cloud.setAudioCaptureVolume(volume)
        captureVolume.value = volume
    }

    /**
     * The sub stream uses the stored videoQuality's resolution; isScreenSharing changes only
     * through TRTC's capture callbacks.
     */
    override fun startScreenShare() = cloud.startScreenCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, encoderParam(videoQuality.value))

    override fun stopScreenShare() = cloud.stopScreenCapture()

    override fun switchMirror(mirrorType: MirrorType) {
        // An entry added to MirrorType without a matching MIRROR_TYPES element would throw
        // ArrayIndexOutOfBoundsException at this lookup.
        cloud.setLocalRenderParams(TRTCCloudDef.TRTCRenderParams().apply { this.mirrorType = MIRROR_TYPES[mirrorType.ordinal] })
        this.mirrorType.value = mirrorType
    }

    override fun updateVideoQuality(quality: VideoQuality) {
        cloud.setVideoEncoderParam(encoderParam(quality))
        videoQuality.value = quality
    }

    /**
     * Only the resolution is set, so every other encoder field keeps TRTCVideoEncParam's defaults;
     * the same indexing rule applies to RESOLUTIONS and VideoQuality.
     */
    private fun encoderParam(quality: VideoQuality) =
        TRTCCloudDef.TRTCVideoEncParam().apply { videoResolution = RESOLUTIONS[quality.ordinal] }

    /**
     * Devices are closed first, then each default is restored through the public setters so that
     * TRTC and the flows agree; focusOwner is left as it is.
     */
    override fun reset() {
        closeLocalCamera()
        closeLocalMicrophone()
        stopScreenShare()
        switchCamera(true)
        setAudioRoute(AudioRoute.SPEAKERPHONE)
        setOutputVolume(DEFAULT_VOLUME)
        setCaptureVolume(DEFAULT_VOLUME)
        switchMirror(MirrorType.AUTO)
        updateVideoQuality(VideoQuality.Q720P)
    }

    override fun setFocus(owner: DeviceFocusOwner) {
        focusOwner.value = owner
    }

    companion object {
        /**
         * The starting and reset value for both playout and capture volume.
         */
        private const val DEFAULT_VOLUME = 100
        // In the order of MirrorType and VideoQuality
        private val MIRROR_TYPES = intArrayOf(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO, TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE,
            TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE)
        private val RESOLUTIONS = intArrayOf(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080)
        /**
         * The first shared() call builds the singleton, and its init adds the TRTC listener
         * exactly once.
         */
        private val instance by lazy { DeviceStoreImpl() }

        @JvmStatic
        fun shared(): DeviceStoreImpl = instance
    }
}
