/*
 * Holds the pieces the contact stores share with the IM SDK. ContactException carries an IM error
 * code out of a suspended call. ListenerRegistry is a process-wide table of named callbacks, and
 * notify hands one payload to every callback registered under a name. The three adapters subclass
 * the IM's listener classes and forward each event to the store-side GroupListener,
 * ConversationListener or FriendListener, which check the group ID themselves.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.impl.contact.ConversationListener
import io.trtc.tuikit.atomicxcore.impl.contact.FriendListener
import io.trtc.tuikit.atomicxcore.impl.contact.GroupListener

/** An IM call's failure, carrying the IM's code. */
class ContactException(val code: Int, override val message: String) : Exception(message)

/** The answer to a usage report, which nothing waits for. */
class ExperimentalApiCallback : V2TIMValueCallback<Any> {
    /**
     * A usage report's result is dropped, so both methods do nothing.
     */
    override fun onSuccess(t: Any?) {}

    override fun onError(code: Int, desc: String?) {}
}

/** A callback for a named event; data is the event's payload. */
fun interface GroupCallbackRegistry {
    /**
     * key is the name the callback was registered under, so one callback can serve several names.
     */
    fun onEvent(key: String, data: Any?)
}

/** Named events shared across the library's stores: every callback registered under a name hears it. */
object ListenerRegistry {
    /**
     * Maps an event name to its callbacks in registration order. A callback registered twice under
     * one name is called twice.
     */
    private val callbacks = HashMap<String, MutableList<GroupCallbackRegistry>>()

    @Synchronized
    fun register(name: String, callback: GroupCallbackRegistry) {
        callbacks.getOrPut(name) { ArrayList() }.add(callback)
    }

    @Synchronized
    fun unregister(name: String, callback: GroupCallbackRegistry) {
        // Removes one registration of the callback. An unknown name or callback is ignored.
        callbacks[name]?.remove(callback)
    }

    fun notify(name: String, data: Any?) {
        // The list is copied under the lock and run outside it. A callback may then register or
        // unregister while notify runs without changing the list being walked. A name with no
        // registrations returns at once.
        val registered = synchronized(this) { callbacks[name]?.toList() } ?: return
        registered.forEach { it.onEvent(name, data) }
    }
}

/**
 * Turns the IM's group events into GroupListener calls. The operator argument is dropped each
 * time.
 */
class GroupListenerAdapter(private val listener: GroupListener) : V2TIMGroupListener() {
    /**
     * An invitation counts as a join, so invited members go to the same handler as joiners.
     */
    override fun onMemberInvited(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) =
        listener.onMembersJoined(groupID, memberList)

    override fun onMemberKicked(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) =
        listener.onMembersLeft(groupID, memberList)

    /**
     * A single leaver is wrapped in a list, so kicks and leaves share one handler.
     */
    override fun onMemberLeave(groupID: String, member: V2TIMGroupMemberInfo) = listener.onMembersLeft(groupID, listOf(member))

    /**
     * Every member info change goes to the mute handler, which reads each change's muteTime.
     */
    override fun onMemberInfoChanged(groupID: String, changeInfoList: List<V2TIMGroupMemberChangeInfo>) =
        listener.onMembersMuted(groupID, changeInfoList)

    /**
     * true means the listed members became admins. false on revoke makes them plain members.
     */
    override fun onGrantAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) =
        listener.onAdminsChanged(groupID, memberList, true)

    override fun onRevokeAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) =
        listener.onAdminsChanged(groupID, memberList, false)

    /**
     * The change list is dropped, because the listener fetches the profile again.
     */
    override fun onGroupInfoChanged(groupID: String, changeInfos: List<V2TIMGroupChangeInfo>) = listener.onGroupInfoChanged(groupID)

    override fun onGroupDismissed(groupID: String, opUser: V2TIMGroupMemberInfo) = listener.onGroupDismissed(groupID)
}

class ConversationListenerAdapter(private val listener: ConversationListener) : V2TIMConversationListener() {
    /**
     * The whole changed list is forwarded. ConversationListener keeps only the store's group.
     */
    override fun onConversationChanged(conversationList: List<V2TIMConversation>) = listener.onConversationChanged(conversationList)
}

class FriendListenerAdapter(private val listener: FriendListener) : V2TIMFriendshipListener() {
    /**
     * Friend changes are forwarded unfiltered. changeMember ignores users the store does not hold.
     */
    override fun onFriendInfoChanged(infoList: List<V2TIMFriendInfo>) = listener.onFriendInfoChanged(infoList)
}
