package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/** The room's totals as this process has seen them: distinct viewers, likes and gifts. */
class LiveSummaryState(val totalViewers: StateFlow<Int>, val totalLikes: StateFlow<Int>, val totalGifts: StateFlow<Int>)
