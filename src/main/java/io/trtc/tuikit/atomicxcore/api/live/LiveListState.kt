package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * currentLive is the live created or joined, or a blank LiveInfo when there is none.
 */
class LiveListState(
    val currentLive: StateFlow<LiveInfo>,
    val liveList: StateFlow<List<LiveInfo>>,
    val liveListCursor: StateFlow<String>,
)

interface LiveListListener {
    fun onLiveEnded(liveID: String)
}

interface LiveInfoCompletionHandler {
    fun onSuccess(liveInfo: LiveInfo)

    fun onFailure(code: Int, desc: String)
}

/** onSuccess gets the live that ended. */
interface StopLiveCompletionHandler {
    fun onSuccess(liveInfo: LiveInfo)

    fun onFailure(code: Int, desc: String)
}

interface MetaDataCompletionHandler {
    fun onSuccess(metaData: Map<String, String>)

    fun onFailure(code: Int, desc: String)
}
