package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import io.trtc.tuikit.atomicxcore.api.contact.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.contact.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ListenerRegistry

/** Keeps a store's members, roles, mutes and profile current from the IM's events for its group. */
class GroupListener(private val store: GroupSettingStoreImpl) {
    fun onMembersJoined(groupID: String, members: List<V2TIMGroupMemberInfo>) {
        if (groupID != store.getGroupID()) return
        val known = store.memberList.value.map { it.userID }.toSet()
        store.memberList.value += members.filter { it.userID !in known }.map(store::toGroupMember)
        store.memberCount.value += members.size
    }

    fun onMembersLeft(groupID: String, members: List<V2TIMGroupMemberInfo>) {
        if (groupID != store.getGroupID()) return
        val gone = members.map { it.userID }.toSet()
        store.memberList.value = store.memberList.value.filter { it.userID !in gone }
        store.groupAdmins.value = store.groupAdmins.value.filter { it.userID !in gone }
        store.memberCount.value -= members.size
    }

    fun onMembersMuted(groupID: String, changes: List<V2TIMGroupMemberChangeInfo>) {
        if (groupID != store.getGroupID()) return
        changes.forEach { change -> store.changeMember(change.userID) { it.copy(muteUntil = muteUntil(change.muteTime)) } }
    }

    fun onAdminsChanged(groupID: String, members: List<V2TIMGroupMemberInfo>, granted: Boolean) {
        if (groupID != store.getGroupID()) return
        val role = if (granted) GroupMemberRole.ADMIN else GroupMemberRole.MEMBER
        members.forEach { member -> store.changeMember(member.userID) { it.copy(role = role) } }
    }

    /** The event does not say what changed, so the profile is fetched again. */
    fun onGroupInfoChanged(groupID: String) {
        if (groupID == store.getGroupID()) store.refreshGroupInfo()
    }

    fun onGroupDismissed(groupID: String) {
        if (groupID == store.getGroupID()) store.isDismissed.value = true
    }
}

/**
 * Keeps a store's receive option current, and tells the library (ListenerRegistry,
 * "onConversationMutedChanged") whether its group's conversation is muted: any option but RECEIVE.
 */
class ConversationListener(private val store: GroupSettingStoreImpl) {
    fun onConversationChanged(conversations: List<V2TIMConversation>) {
        conversations.filter { it.groupID == store.getGroupID() }.forEach {
            store.receiveOption.value = ReceiveMessageOpt.parse(it.recvOpt)
            val mute = it.recvOpt != ReceiveMessageOpt.RECEIVE.value
            ListenerRegistry.notify("onConversationMutedChanged", mapOf("conversationID" to it.conversationID, "mute" to mute))
        }
    }
}

/** Keeps the nick names and faces of a store's members who are friends current. */
class FriendListener(private val store: GroupSettingStoreImpl) {
    fun onFriendInfoChanged(friends: List<V2TIMFriendInfo>) = friends.forEach { friend ->
        val profile = friend.userProfile
        store.changeMember(friend.userID) { it.copy(nickName = profile.nickName, faceUrl = profile.faceUrl) }
    }
}
