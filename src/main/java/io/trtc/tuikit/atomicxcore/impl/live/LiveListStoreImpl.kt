/*
 * Keeps the app's view of the room engine's lives in three state flows and forwards engine calls
 * that create, end, join, leave, list and update them. Each call gives the engine a callback that
 * sends engine errors to the completion and, on success, writes the result into currentLive,
 * liveList or liveListCursor, answering the caller where a success handler is given. An observer
 * registered in init clears currentLive and tells listeners when that room is dismissed. Calls
 * that take no live ID (end, leave, metadata) act on currentLive, so they rely on an earlier
 * successful createLive or joinLive.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.RoomInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListListener
import io.trtc.tuikit.atomicxcore.api.live.LiveListState
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.MetaDataCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.Role
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.live.StopLiveCompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.action
import io.trtc.tuikit.atomicxcore.impl.common.answer
import io.trtc.tuikit.atomicxcore.impl.common.engineAction
import io.trtc.tuikit.atomicxcore.impl.common.engineValue
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The lives of the room engine: a live is a room, its live ID the room ID. The one created or
 * joined is currentLive until it is ended, left or dismissed.
 */
class LiveListStoreImpl private constructor() : LiveListStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    /**
     * An empty LiveInfo() stands for having no current live; every end, leave and dismissal writes
     * it back.
     */
    private val currentLive = MutableStateFlow(LiveInfo())
    private val liveList = MutableStateFlow<List<LiveInfo>>(emptyList())
    private val liveListCursor = MutableStateFlow("")
    /**
     * The state hands out the flows themselves, so collectors see each write made below.
     */
    override val liveState = LiveListState(currentLive, liveList, liveListCursor)
    /**
     * A copy-on-write set lets listeners be added or removed while a dismissal is being delivered,
     * and adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<LiveListListener>()

    init {
        engine.addObserver(object : TUIRoomObserver() {
            override fun onRoomDismissed(roomId: String) {
                // Dismissals of rooms other than the current one are ignored, so currentLive and
                // listeners are untouched.
                if (currentLive.value.liveID != roomId) return
                currentLive.value = LiveInfo()
                listeners.forEach { it.onLiveEnded(roomId) }
            }
        })
    }

    /**
     * Only the state flows are cleared; listeners and the engine observer stay registered.
     */
    override fun reset() {
        currentLive.value = LiveInfo()
        liveList.value = emptyList()
        liveListCursor.value = ""
    }

    override fun addLiveListListener(listener: LiveListListener) {
        listeners.add(listener)
    }

    override fun removeLiveListListener(listener: LiveListListener) {
        listeners.remove(listener)
    }

    /** Creates the room and enters it as its owner. */
    override fun createLive(liveInfo: LiveInfo, completion: LiveInfoCompletionHandler?) {
        // An explicit seatTemplate wins; without one the template is built from
        // seatLayoutTemplateID and maxSeatCount.
        val template = liveInfo.seatTemplate ?: SeatLayoutTemplate(liveInfo.seatLayoutTemplateID, liveInfo.maxSeatCount)
        val room = RoomInfo(liveInfo.liveID, liveInfo.liveName, liveInfo.notice, "", template.seatCount, template.layoutTemplateID)
        // Creating does not set currentLive by itself: on success it goes on to joinLive, so the
        // caller's completion gets the room info as entered, and a failed enter reports its
        // failure through the same completion.
        engine.createRoom(room, engineAction({ code, desc -> completion?.onFailure(code, desc) }) { joinLive(liveInfo.liveID, completion) })
    }

    override fun endLive(completion: StopLiveCompletionHandler?) {
        // The live is read before destroying so the success handler can report it after
        // currentLive has been cleared.
        val live = currentLive.value
        engine.destroyRoom(live.liveID, engineAction({ code, desc -> completion?.onFailure(code, desc) }) {
            currentLive.value = LiveInfo()
            completion?.onSuccess(live)
        })
    }

    override fun fetchLiveInfo(liveID: String, completion: LiveInfoCompletionHandler?) {
        engine.fetchRoomInfo(liveID, engineValue({ code, desc -> completion?.onFailure(code, desc) }) { completion?.onSuccess(it.toLiveInfo()) })
    }

    override fun updateLiveInfo(liveInfo: LiveInfo, modifyFlagList: List<LiveInfo.ModifyFlag>, completion: CompletionHandler?) {
        // A field whose flag is missing becomes null; for flags [NOTICE] the name is null and only
        // the notice is passed on.
        val name = liveInfo.liveName.takeIf { LiveInfo.ModifyFlag.LIVE_NAME in modifyFlagList }
        val notice = liveInfo.notice.takeIf { LiveInfo.ModifyFlag.NOTICE in modifyFlagList }
        engine.updateRoomInfo(liveInfo.liveID, name, notice, completion.action {
            // Only the matching current live is changed, and a null field keeps its old value.
            currentLive.update { if (it.liveID == liveInfo.liveID) it.copy(liveName = name ?: it.liveName, notice = notice ?: it.notice) else it }
        })
    }

    override fun fetchLiveList(cursor: String, count: Int, completion: CompletionHandler?) {
        engine.getRoomList(cursor, count, completion.answer {
            // Each page replaces the list rather than appending to it; the returned cursor is what
            // the next call should pass.
            liveList.value = it.rooms.map { room -> room.toLiveInfo() }
            liveListCursor.value = it.cursor
        })
    }

    override fun leaveLive(completion: CompletionHandler?) {
        // currentLive is cleared only after the engine reports success; on failure it is kept.
        engine.exitRoom(currentLive.value.liveID, completion.action { currentLive.value = LiveInfo() })
    }

    override fun joinLive(liveID: String, completion: LiveInfoCompletionHandler?) {
        engine.enterRoom(liveID, engineValue({ code, desc -> completion?.onFailure(code, desc) }) {
            val live = it.toLiveInfo()
            // The stored live comes from the engine's room info, not from the caller's arguments.
            currentLive.value = live
            completion?.onSuccess(live)
        })
    }

    override fun queryMetaData(keys: List<String>, completion: MetaDataCompletionHandler?) {
        engine.getRoomMetadata(currentLive.value.liveID, keys, engineValue({ code, desc -> completion?.onFailure(code, desc) }) {
            completion?.onSuccess(it)
        })
    }

    override fun updateLiveMetaData(metaData: HashMap<String, String?>, completion: CompletionHandler?) {
        engine.setRoomMetadataByAdmin(currentLive.value.liveID, metaData, completion.action())
    }

    companion object {
        /**
         * Built lazily on the first shared() call; the private constructor leaves this the only
         * instance, so the observer is registered once.
         */
        private val instance by lazy { LiveListStoreImpl() }

        @JvmStatic
        fun shared(): LiveListStoreImpl = instance
    }
}

/**
 * The owner is always given Role.OWNER. The seat template is null only when both numbers are 0;
 * for example, 0 seats with template 0 gives null, while 9 seats with template 0 gives a template.
 */
internal fun RoomInfo.toLiveInfo() = LiveInfo(
    roomId, name, notice, LiveUserInfo(ownerId, Role.OWNER),
    if (maxSeatCount == 0 && seatLayoutTemplateId == 0) null else SeatLayoutTemplate(seatLayoutTemplateId, maxSeatCount),
    seatLayoutTemplateId, maxSeatCount,
)
