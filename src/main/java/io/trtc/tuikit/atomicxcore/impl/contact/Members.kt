package io.trtc.tuikit.atomicxcore.impl.contact

import io.trtc.tuikit.atomicxcore.api.contact.GroupMember
import io.trtc.tuikit.atomicxcore.api.contact.GroupMemberRole

// How member news reaches a store's flows. A changed member is a new GroupMember, so the flows
// holding it see a new value.

internal fun GroupMember.copy(
    nickName: String = this.nickName,
    faceUrl: String = this.faceUrl,
    nameCard: String = this.nameCard,
    role: GroupMemberRole = this.role,
    muteUntil: Long = this.muteUntil,
) = GroupMember(userID, nickName, faceUrl, nameCard).also {
    it.role = role
    it.muteUntil = muteUntil
}

/** The end of a mute of seconds from now, in seconds since the epoch; 0 for none. */
internal fun muteUntil(seconds: Long) = if (seconds > 0) System.currentTimeMillis() / 1000 + seconds else 0L

/**
 * Members whose info came in: each replaces its entry in memberList, and the admins, the owner and
 * the self member follow their roles.
 */
internal fun GroupSettingStoreImpl.updateMembers(changed: List<GroupMember>) {
    val byID = changed.associateBy { it.userID }
    memberList.value = memberList.value.map { byID[it.userID] ?: it }
    groupAdmins.value = groupAdmins.value.filter { it.userID !in byID } + changed.filter { it.role == GroupMemberRole.ADMIN }
    if (ownerMember.value?.userID in byID.keys) ownerMember.value = null
    changed.find { it.role == GroupMemberRole.OWNER }?.let { ownerMember.value = it }
    byID[getLoginUserId()]?.let {
        selfMember.value = it
        selfRole.value = it.role
        isSelfMuted.value = it.muteUntil > System.currentTimeMillis() / 1000
    }
}

/** Changes the member userID, if the store knows them. */
internal fun GroupSettingStoreImpl.changeMember(userID: String, change: (GroupMember) -> GroupMember) {
    val known = memberList.value + groupAdmins.value + listOfNotNull(selfMember.value, ownerMember.value)
    known.find { it.userID == userID }?.let { updateMembers(listOf(change(it))) }
}
