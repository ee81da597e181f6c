package io.trtc.tuikit.atomicxcore.api.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * One group's settings: each call changes or fetches them in the IM and reports through its
 * optional CompletionHandler; the results show in getGroupSettingState().
 */
abstract class GroupSettingStore(groupID: String) {
    abstract fun getGroupID(): String

    abstract fun getGroupSettingState(): GroupSettingState

    abstract fun fetchGroupInfo(callback: CompletionHandler?)

    abstract fun fetchGroupMemberList(role: GroupMemberRole, callback: CompletionHandler?)

    /** The next page after fetchGroupMemberList, with the same role. */
    abstract fun fetchMoreGroupMemberList(callback: CompletionHandler?)

    /** null keys fetch every attribute. */
    abstract fun fetchGroupAttributes(keys: List<String>?, callback: CompletionHandler?)

    abstract fun fetchGroupMembersInfo(userIDList: List<String>, callback: CompletionHandler?)

    abstract fun fetchSelfMemberInfo(callback: CompletionHandler?)

    /** A null field is left as it is. */
    abstract fun updateGroupProfile(groupName: String?, notification: String?, faceUrl: String?, callback: CompletionHandler?)

    abstract fun setSelfGroupNameCard(nameCard: String?, callback: CompletionHandler?)

    abstract fun setReceiveMessageOpt(opt: ReceiveMessageOpt, callback: CompletionHandler?)

    abstract fun setMuteAllMembers(isMute: Boolean, callback: CompletionHandler?)

    abstract fun setGroupMemberRole(userID: String, role: GroupMemberRole, callback: CompletionHandler?)

    /** muteTime in seconds; 0 lifts the mute. */
    abstract fun setGroupMemberMuteTime(userID: String, muteTime: Long, callback: CompletionHandler?)

    abstract fun setGroupJoinOption(option: GroupJoinOption, callback: CompletionHandler?)

    abstract fun setGroupInviteOption(option: GroupJoinOption, callback: CompletionHandler?)

    abstract fun addGroupMember(userIDList: List<String>, callback: CompletionHandler?)

    abstract fun deleteGroupMember(groupMembers: List<GroupMember>, callback: CompletionHandler?)

    abstract fun dismissGroup(callback: CompletionHandler?)

    abstract fun quitGroup(callback: CompletionHandler?)

    abstract fun changeGroupOwner(newOwnerID: String, callback: CompletionHandler?)
}
