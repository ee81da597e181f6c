/*
 * A read-only view of the ear-monitor and voice-effect settings, each kept in a StateFlow that
 * observers read or collect for changes.
 */
package io.trtc.tuikit.atomicxcore.api.device

import kotlinx.coroutines.flow.StateFlow

class AudioEffectState(
    val isEarMonitorOpened: StateFlow<Boolean>,
    val earMonitorVolume: StateFlow<Int>,
    val audioChangerType: StateFlow<AudioChangerType>,
    val audioReverbType: StateFlow<AudioReverbType>,
)

enum class AudioChangerType { NONE, CHILD, LITTLE_GIRL, MAN }

enum class AudioReverbType { NONE, KTV, SMALL_ROOM, GREAT_HALL }
