package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import kotlinx.coroutines.flow.StateFlow

/**
 * A room message: text (textContent, extensionInfo) or custom (businessID, data), or a local tip.
 */
data class Barrage(
    val liveID: String = "",
    val sender: LiveUserInfo = LiveUserInfo(),
    val textContent: String = "",
    val extensionInfo: Map<String, String> = emptyMap(),
    val businessID: String = "",
    val data: String = "",
)

/**
 * The room's messages, oldest first.
 */
class BarrageState(val messageList: StateFlow<List<Barrage>>)
