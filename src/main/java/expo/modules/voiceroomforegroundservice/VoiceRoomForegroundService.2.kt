package expo.modules.voiceroomforegroundservice

import android.content.pm.ServiceInfo

/**
 * Foreground service type: media playback, plus `microphone` while the capture session is active.
 */
internal fun voiceRoomForegroundServiceType(microphoneActive: Boolean): Int =
    if (microphoneActive) {
      // Both types are OR-ed together, so the service keeps media playback while also declaring
      // microphone use.
      ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
    } else {
      ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
    }
