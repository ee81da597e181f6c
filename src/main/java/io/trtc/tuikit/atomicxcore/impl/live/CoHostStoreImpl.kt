/*
 * Tracks this room's connections to other rooms from the engine's connection events. applicants
 * are rooms asking to connect to liveID, invitees are rooms that liveID asked, and connected is
 * the engine's current list. A successful requestHostConnection adds its target to invitees, and
 * cancel and response events remove entries. getCoHostCandidates loads one page of other rooms
 * plus a cursor for the next call. Listeners hear incoming requests and the answers to this room's
 * requests.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoHostLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.CoHostListener
import io.trtc.tuikit.atomicxcore.api.live.CoHostState
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.impl.common.action
import io.trtc.tuikit.atomicxcore.impl.common.answer
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * This room's connections with other hosts' rooms, through the room engine's connection requests.
 */
class CoHostStoreImpl(private val liveID: String) : CoHostStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    private val connected = MutableStateFlow<List<String>>(emptyList())
    private val invitees = MutableStateFlow<List<String>>(emptyList())
    private val applicants = MutableStateFlow<List<String>>(emptyList())
    private val candidates = MutableStateFlow<List<LiveInfo>>(emptyList())
    private val candidatesCursor = MutableStateFlow("")
    private val layoutTemplate = MutableStateFlow(CoHostLayoutTemplate.GRID)
    override val coHostState = CoHostState(connected, invitees, applicants, candidates, candidatesCursor, layoutTemplate)
    private val listeners = CopyOnWriteArraySet<CoHostListener>()

    init {
        engine.addObserver(object : TUIRoomObserver() {
            override fun onConnectionRequestReceived(fromRoomId: String, toRoomId: String, extraInfo: String) {
                if (toRoomId != liveID) return
                // Appends even when fromRoomId is already listed; each later cancel or response
                // removes one occurrence.
                applicants.update { it + fromRoomId }
                listeners.forEach { it.onCoHostRequestReceived(fromRoomId, extraInfo) }
            }

            override fun onConnectionRequestCancelled(fromRoomId: String, toRoomId: String) {
                // The same event removes from one list or the other depending on which side of the
                // request this room is on.
                if (toRoomId == liveID) applicants.update { it - fromRoomId }
                if (fromRoomId == liveID) invitees.update { it - toRoomId }
            }

            override fun onConnectionRequestResponded(fromRoomId: String, toRoomId: String, accepted: Boolean) {
                // A response to a request made to this room only clears it from applicants;
                // listeners hear only answers to this room's own requests.
                if (toRoomId == liveID) applicants.update { it - fromRoomId }
                if (fromRoomId != liveID) return
                invitees.update { it - toRoomId }
                listeners.forEach { it.onCoHostRequestResponded(toRoomId, accepted) }
            }

            override fun onConnectionChanged(roomId: String, connectedRoomIds: List<String>) {
                // Replaced wholesale by the engine's list, which also filters the candidates.
                if (roomId == liveID) connected.value = connectedRoomIds
            }
        })
    }

    override fun addCoHostListener(listener: CoHostListener) {
        listeners.add(listener)
    }

    override fun removeCoHostListener(listener: CoHostListener) {
        listeners.remove(listener)
    }

    override fun requestHostConnection(targetHostLiveID: String, layoutTemplate: CoHostLayoutTemplate, timeout: Int,
                                       extraInfo: String, completion: CompletionHandler?) {
        // invitees and layoutTemplate change only after the engine accepts the request, and
        // layoutTemplate is only stored here.
        engine.requestConnection(liveID, targetHostLiveID, timeout, extraInfo, completion.action {
            invitees.update { it + targetHostLiveID }
            this.layoutTemplate.value = layoutTemplate
        })
    }

    override fun cancelHostConnection(toHostLiveID: String, completion: CompletionHandler?) =
        engine.cancelConnectionRequest(liveID, toHostLiveID, completion.action())

    override fun acceptHostConnection(fromHostLiveID: String, completion: CompletionHandler?) =
        engine.respondConnectionRequest(fromHostLiveID, liveID, true, completion.action())

    override fun rejectHostConnection(fromHostLiveID: String, completion: CompletionHandler?) =
        engine.respondConnectionRequest(fromHostLiveID, liveID, false, completion.action())

    override fun exitHostConnection(completion: CompletionHandler?) = engine.disconnectConnection(liveID, completion.action())

    /** The candidates are a page of the other rooms not connected with this one. */
    override fun getCoHostCandidates(cursor: String, completion: CompletionHandler?) {
        // For example, a page of 20 rooms containing this room and one connected room yields 18
        // candidates; the page's cursor is saved for the next call.
        engine.getRoomList(cursor, CANDIDATES_PAGE, completion.answer { page ->
            candidates.value = page.rooms.filter { it.roomId != liveID && it.roomId !in connected.value }.map { it.toLiveInfo() }
            candidatesCursor.value = page.cursor
        })
    }

    private companion object {
        /**
         * Rooms requested per page, counted before filtering.
         */
        const val CANDIDATES_PAGE = 20
    }
}
