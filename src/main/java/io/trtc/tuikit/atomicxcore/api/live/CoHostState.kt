package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

/**
 * Rooms by live ID: connected with this one, asked by it (invitees), asking it (applicants); and
 * the rooms it could ask (candidates, with the cursor of the next page, "" at the end).
 */
class CoHostState(
    val connected: StateFlow<List<String>>,
    val invitees: StateFlow<List<String>>,
    val applicants: StateFlow<List<String>>,
    val candidates: StateFlow<List<LiveInfo>>,
    val candidatesCursor: StateFlow<String>,
    val layoutTemplate: StateFlow<CoHostLayoutTemplate>,
)

interface CoHostListener {
    fun onCoHostRequestReceived(fromHostLiveID: String, extraInfo: String) {}

    fun onCoHostRequestResponded(toHostLiveID: String, isAccept: Boolean) {}
}

enum class CoHostLayoutTemplate { GRID, FLOAT }
