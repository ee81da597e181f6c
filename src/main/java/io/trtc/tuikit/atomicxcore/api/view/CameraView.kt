package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * The view a camera preview is shown in (DeviceStore.startCameraTest).
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    internal val videoView = TXCloudVideoView(context).also { addView(it) }
}
