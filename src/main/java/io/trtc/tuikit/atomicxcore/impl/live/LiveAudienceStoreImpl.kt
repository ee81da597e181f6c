/*
 * Holds this room's audience, meaning every user except the room owner, along with its size.
 * fetchAudienceList replaces the list with the engine's user list. Enter and leave events patch
 * the list and notify listeners. A change to a user's message ban or role triggers a full refetch
 * once the engine accepts it, because no event here updates those fields. Kicking a user does not
 * touch the list.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceListener
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceState
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.Role
import io.trtc.tuikit.atomicxcore.impl.common.action
import io.trtc.tuikit.atomicxcore.impl.common.answer
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The room's audience from the room engine: fetched, then kept as users enter and leave; after a
 * change to a user it is fetched again.
 */
class LiveAudienceStoreImpl(private val liveID: String) : LiveAudienceStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    private val audienceList = MutableStateFlow<List<LiveUserInfo>>(emptyList())
    private val audienceCount = MutableStateFlow(0)
    override val liveAudienceState = LiveAudienceState(audienceList, audienceCount)
    private val listeners = CopyOnWriteArraySet<LiveAudienceListener>()

    init {
        engine.addObserver(object : TUIRoomObserver() {
            override fun onRemoteUserEnterRoom(roomId: String, userInfo: TUIRoomDefine.UserInfo) {
                // The owner is never counted, and other users are matched by user ID.
                if (roomId != liveID || userInfo.userRole == TUIRoomDefine.Role.ROOM_OWNER) return
                val audience = userInfo.toLiveUserInfo()
                // Any entry with the same ID is removed first, so a user who enters twice appears
                // once, at the end of the list.
                show(audienceList.value.filter { it.userID != audience.userID } + audience)
                listeners.forEach { it.onAudienceJoined(audience) }
            }

            override fun onRemoteUserLeaveRoom(roomId: String, userInfo: TUIRoomDefine.UserInfo) {
                // A user who is not in the list, such as the owner, causes no update and reaches
                // no listener.
                if (roomId != liveID || audienceList.value.none { it.userID == userInfo.userId }) return
                show(audienceList.value.filter { it.userID != userInfo.userId })
                listeners.forEach { it.onAudienceLeft(userInfo.toLiveUserInfo()) }
            }
        })
    }

    /**
     * Synchronized so that list and count are written as a pair, each count being the size of the
     * list set just before it.
     */
    @Synchronized
    private fun show(audience: List<LiveUserInfo>) {
        audienceList.value = audience
        audienceCount.value = audience.size
    }

    override fun addLiveAudienceListener(listener: LiveAudienceListener) {
        listeners.add(listener)
    }

    override fun removeLiveAudienceListener(listener: LiveAudienceListener) {
        listeners.remove(listener)
    }

    override fun fetchAudienceList(completion: CompletionHandler?) {
        // The owner is filtered out here as well, so fetched and event-driven lists agree.
        engine.getUserList(liveID, completion.answer { users ->
            show(users.filter { it.userRole != TUIRoomDefine.Role.ROOM_OWNER }.map { it.toLiveUserInfo() })
        })
    }

    override fun disableSendMessage(userID: String, isDisable: Boolean, completion: CompletionHandler?) =
        engine.disableSendingMessageByAdmin(liveID, userID, isDisable, completion.action { fetchAudienceList(null) })

    override fun setAdministrator(userID: String, completion: CompletionHandler?) =
        engine.changeUserRole(liveID, userID, TUIRoomDefine.Role.MANAGER, completion.action { fetchAudienceList(null) })

    override fun revokeAdministrator(userID: String, completion: CompletionHandler?) =
        engine.changeUserRole(liveID, userID, TUIRoomDefine.Role.GENERAL_USER, completion.action { fetchAudienceList(null) })

    override fun kickUserOutOfRoom(userID: String, completion: CompletionHandler?) =
        engine.kickRemoteUserOutOfRoom(liveID, userID, completion.action())
}

// The engine's roles and the store's are listed in the same order.
private fun TUIRoomDefine.UserInfo.toLiveUserInfo() =
    LiveUserInfo(userId, Role.entries[userRole.ordinal], isMessageDisabled)
