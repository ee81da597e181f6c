/*
 * Keeps this room's seat links. connected lists the users on occupied seats and is filled from an
 * initial getSeatList and from every seat change. applicants and invitees are rebuilt from a local
 * list of pending seat requests. The engine observer adds a request when it arrives, drops it when
 * it is cancelled or processed, and rebuilds both lists each time. Actions that cancel or answer a
 * request look up its ID in that list by kind and user, so they can only reach requests this store
 * has seen. Host listeners hear applications and invitation answers; guest listeners hear
 * invitations and application answers.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.Request
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RequestAction
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.CoGuestState
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.HostListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.impl.common.action
import io.trtc.tuikit.atomicxcore.impl.common.answer
import io.trtc.tuikit.atomicxcore.impl.common.engineValue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Seats taken by application (to the room owner) or invitation, through the room engine's seat
 * requests. The pending requests are those the engine has told of since this store was made.
 */
class CoGuestStoreImpl(private val liveID: String) : CoGuestStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    private val connected = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    private val applicants = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    private val invitees = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    override val coGuestState = CoGuestState(connected, applicants, invitees)
    /**
     * Pending requests in arrival order; copy-on-write so that engine callbacks and the requestID
     * lookups can run on different threads.
     */
    private val requests = CopyOnWriteArrayList<Request>()
    private val hostListeners = CopyOnWriteArraySet<HostListener>()
    private val guestListeners = CopyOnWriteArraySet<GuestListener>()

    init {
        engine.addObserver(object : TUIRoomObserver() {
            override fun onSeatListChanged(roomId: String, seatList: List<TUIRoomDefine.SeatInfo>) {
                if (roomId == liveID) showSeats(seatList)
            }

            override fun onRequestReceived(request: Request) {
                // Requests for other rooms are never stored.
                if (request.roomId != liveID) return
                requests.add(request)
                showRequests()
                val from = LiveUserInfo(request.fromUserId)
                // Any action other than an application is treated as an invitation, here and in
                // onRequestProcessed.
                if (request.requestAction == RequestAction.APPLY_TO_TAKE_SEAT) {
                    hostListeners.forEach { it.onGuestApplicationReceived(from) }
                } else {
                    guestListeners.forEach { it.onHostInvitationReceived(from) }
                }
            }

            override fun onRequestCancelled(request: Request) {
                // A request that was never stored, such as one for another room, is dropped with
                // no state update.
                if (requests.remove(request)) showRequests()
            }

            override fun onRequestProcessed(request: Request, accepted: Boolean) {
                if (!requests.remove(request)) return
                showRequests()
                // toUserId is the user who answered the request, and listeners receive that user.
                val answerer = LiveUserInfo(request.toUserId)
                if (request.requestAction == RequestAction.APPLY_TO_TAKE_SEAT) {
                    guestListeners.forEach { it.onGuestApplicationResponded(accepted, answerer) }
                } else {
                    hostListeners.forEach { it.onHostInvitationResponded(accepted, answerer) }
                }
            }
        })
        // A room not created yet has no seats; they come with its first change.
        engine.getSeatList(liveID, engineValue({ _, _ -> }) { showSeats(it) })
    }

    private fun showSeats(seats: List<TUIRoomDefine.SeatInfo>) {
        // A seat with an empty userId is free; for example, seats [A, "", B] give connected [A,
        // B].
        connected.value = seats.filter { it.userId.isNotEmpty() }.map { LiveUserInfo(it.userId) }
    }

    private fun showRequests() {
        // Applicants are listed by the user who applied, invitees by the user who was invited.
        applicants.value = requests.filter { it.requestAction == RequestAction.APPLY_TO_TAKE_SEAT }.map { LiveUserInfo(it.fromUserId) }
        invitees.value = requests.filter { it.requestAction == RequestAction.INVITE_TO_TAKE_SEAT }.map { LiveUserInfo(it.toUserId) }
    }

    /**
     * Read on each use, so it follows the current login; it is "" when no user is logged in.
     */
    private val me get() = LoginStore.shared.loginState.loginUserInfo.value?.userID ?: ""

    /** The pending request of this kind from a user (to another, if given); "" if none, which the engine refuses. */
    private fun requestID(action: RequestAction, from: String, to: String? = null) =
        requests.firstOrNull { it.requestAction == action && it.fromUserId == from && (to == null || it.toUserId == to) }?.requestId ?: ""

    /**
     * The engine's result is ignored; applicants changes only through the observer's callbacks.
     */
    override fun applyForSeat(seatIndex: Int, timeout: Int, extraInfo: String?, completion: CompletionHandler?) =
        engine.applyToTakeSeat(liveID, seatIndex, timeout, extraInfo ?: "", completion.answer {})

    override fun cancelApplication(completion: CompletionHandler?) =
        engine.cancelRequest(liveID, requestID(RequestAction.APPLY_TO_TAKE_SEAT, from = me), completion.action())

    override fun acceptApplication(userID: String, completion: CompletionHandler?) =
        engine.responseRemoteRequest(liveID, requestID(RequestAction.APPLY_TO_TAKE_SEAT, from = userID), true, completion.action())

    override fun rejectApplication(userID: String, completion: CompletionHandler?) =
        engine.responseRemoteRequest(liveID, requestID(RequestAction.APPLY_TO_TAKE_SEAT, from = userID), false, completion.action())

    override fun inviteToSeat(inviteeID: String, seatIndex: Int, timeout: Int, extraInfo: String?, completion: CompletionHandler?) =
        engine.inviteUserToTakeSeat(liveID, seatIndex, inviteeID, timeout, extraInfo ?: "", completion.answer {})

    override fun cancelInvitation(inviteeID: String, completion: CompletionHandler?) =
        engine.cancelRequest(liveID, requestID(RequestAction.INVITE_TO_TAKE_SEAT, from = me, to = inviteeID), completion.action())

    override fun acceptInvitation(inviterID: String, completion: CompletionHandler?) =
        engine.responseRemoteRequest(liveID, requestID(RequestAction.INVITE_TO_TAKE_SEAT, from = inviterID, to = me), true, completion.action())

    override fun rejectInvitation(inviterID: String, completion: CompletionHandler?) =
        engine.responseRemoteRequest(liveID, requestID(RequestAction.INVITE_TO_TAKE_SEAT, from = inviterID, to = me), false, completion.action())

    /**
     * connected changes only when the engine reports the resulting seat list.
     */
    override fun disconnect(completion: CompletionHandler?) = engine.leaveSeat(liveID, completion.action())

    override fun addHostListener(listener: HostListener) {
        hostListeners.add(listener)
    }

    override fun removeHostListener(listener: HostListener) {
        hostListeners.remove(listener)
    }

    override fun addGuestListener(listener: GuestListener) {
        guestListeners.add(listener)
    }

    override fun removeGuestListener(listener: GuestListener) {
        guestListeners.remove(listener)
    }
}
