/*
 * Runs each group-settings call as a StoreContinuation. Its run calls the store's IM helpers, or
 * groupInfo here, and then writes the answers into the store's flows. invoke reports the result to
 * the CompletionHandler. The state writes come after the IM call, so a call that fails with
 * ContactException leaves the store as it was. Member edits go through changeMember, which only
 * touches members the store already holds. Invites and kicks leave memberList to the group
 * listener.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.contact.GroupMember
import io.trtc.tuikit.atomicxcore.api.contact.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.contact.GroupType
import io.trtc.tuikit.atomicxcore.api.contact.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ContactException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A store call's coroutine, launched as a CoroutineScope block: runs its work, which writes the
 * answer to the store, then tells the handler. A ContactException becomes onFailure with its code.
 */
abstract class StoreContinuation(private val callback: CompletionHandler?) : suspend (CoroutineScope) -> Unit {
    protected abstract suspend fun run()

    /**
     * Only ContactException becomes onFailure. The return skips onSuccess, so the handler gets one
     * answer, and any other exception leaves invoke without a handler call.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            run()
        } catch (e: ContactException) {
            callback?.onFailure(e.code, e.message)
            return
        }
        callback?.onSuccess()
    }
}

/** The group's profile and options; when the owner changed, the old and new owners' member info too. */
class FetchGroupInfoContinuation(private val store: GroupSettingStoreImpl, callback: CompletionHandler?) : StoreContinuation(callback) {
    override suspend fun run() {
        // The group ID is read when the call runs.
        val info = groupInfo(store.getGroupID())
        store.groupInfo = info
        store.groupType.value = GroupType.parse(info.groupType)
        store.groupName.value = info.groupName
        store.notification.value = info.notification
        store.faceUrl.value = info.faceUrl
        store.isMuteAll.value = info.isAllMuted
        store.memberCount.value = info.memberCount
        store.joinOption.value = GroupJoinOption.parse(info.groupAddOpt)
        store.inviteOption.value = GroupJoinOption.parse(info.groupApproveOpt)
        store.receiveOption.value = ReceiveMessageOpt.parse(info.recvOpt)
        store.selfRole.value = GroupMemberRole.parse(info.role)
        // Compares the owner the store knew with the fetched one. With none known and owner u1, it
        // fetches [u1]. If the owner moved from u1 to u2, it fetches [u1, u2], so both roles
        // update. If the owner is the same, nothing is fetched.
        val owner = store.ownerMember.value?.userID
        if (owner != info.owner) store.fetchMembersInfo(listOfNotNull(owner, info.owner))
    }

    private suspend fun groupInfo(groupID: String): V2TIMGroupInfo = suspendCancellableCoroutine { cont ->
        V2TIMManager.getGroupManager().getGroupsInfo(listOf(groupID), object : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
            override fun onSuccess(t: List<V2TIMGroupInfoResult>) {
                // single expects exactly one result for the one ID asked. A per-group resultCode
                // other than 0 fails the call with that code, even though the request itself
                // succeeded.
                val result = t.single()
                if (result.resultCode == 0) cont.resume(result.groupInfo)
                else cont.resumeWithException(ContactException(result.resultCode, result.resultMessage))
            }

            override fun onError(code: Int, desc: String?) = cont.resumeWithException(ContactException(code, desc ?: ""))
        })
    }
}

/** A page of members: the first replaces memberList, a further one adds to it. */
private fun GroupSettingStoreImpl.showPage(result: V2TIMGroupMemberInfoResult, further: Boolean) {
    val page = result.memberInfoList.map(::toGroupMember)
    // For example, memberList [a, b] with page [c] becomes [a, b, c] when further, and [c]
    // otherwise.
    memberList.value = (if (further) memberList.value else emptyList()) + page
    // Moves the page's admins, owner and self member into their flows.
    updateMembers(page)
}

class FetchMemberListContinuation(
    private val store: GroupSettingStoreImpl,
    private val role: GroupMemberRole,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() {
        // Cursor 0 asks for the first page.
        val result = store.fetchMemberList(role, 0L)
        // roleFilter is written only after the page arrives, so a failed fetch leaves the filter
        // that fetch-more uses.
        store.roleFilter = role
        store.showPage(result, further = false)
    }
}

/** The page after the cursor, with the role of the last fetchGroupMemberList; nothing after the last page. */
class FetchMoreMembersContinuation(private val store: GroupSettingStoreImpl, callback: CompletionHandler?) : StoreContinuation(callback) {
    override suspend fun run() {
        // At cursor 0 no request is made, and the handler still gets onSuccess.
        if (store.cursor == 0L) return
        store.showPage(store.fetchMemberList(store.roleFilter, store.cursor), further = true)
    }
}

class FetchAttributesContinuation(
    private val store: GroupSettingStoreImpl,
    private val keys: List<String>?,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() = store.fetchAttributes(keys)
}

class FetchMembersInfoContinuation(
    private val store: GroupSettingStoreImpl,
    private val userIDList: List<String>,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() = store.fetchMembersInfo(userIDList)
}

class FetchSelfMemberContinuation(private val store: GroupSettingStoreImpl, callback: CompletionHandler?) : StoreContinuation(callback) {
    /**
     * The user's own entry goes through updateMembers, which sets selfMember, selfRole and
     * isSelfMuted.
     */
    override suspend fun run() = store.fetchMembersInfo(listOf(store.getLoginUserId()))
}

class UpdateProfileContinuation(
    private val store: GroupSettingStoreImpl,
    private val groupName: String?,
    private val notification: String?,
    private val faceUrl: String?,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() = store.applyGroupProfile(groupName, notification, faceUrl)
}

class SetNameCardContinuation(
    private val store: GroupSettingStoreImpl,
    private val nameCard: String?,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() {
        store.applyNameCard(nameCard)
        // A null name card still goes to the IM, but no member changes locally.
        if (nameCard != null) store.changeMember(store.getLoginUserId()) { it.copy(nameCard = nameCard) }
    }
}

class SetReceiveOptionContinuation(
    private val store: GroupSettingStoreImpl,
    private val opt: ReceiveMessageOpt,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() = store.applyReceiveOption(opt)
}

class MuteAllContinuation(
    private val store: GroupSettingStoreImpl,
    private val isMute: Boolean,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() {
        store.muteAll(isMute)
        // isMuteAll changes only after the IM accepts the call. No per-member mute is touched.
        store.isMuteAll.value = isMute
    }
}

class SetMemberRoleContinuation(
    private val store: GroupSettingStoreImpl,
    private val userID: String,
    private val role: GroupMemberRole,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() {
        store.applyMemberRole(userID, role)
        // The new role passes through updateMembers, so groupAdmins gains or loses the member.
        store.changeMember(userID) { it.copy(role = role) }
    }
}

class MuteMemberContinuation(
    private val store: GroupSettingStoreImpl,
    private val userID: String,
    private val muteTime: Long,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() {
        store.muteMember(userID, muteTime)
        // muteUntil turns the duration into an end time. For example, 60 gives now plus 60
        // seconds, and 0 gives 0, meaning not muted.
        store.changeMember(userID) { it.copy(muteUntil = muteUntil(muteTime)) }
    }
}

class SetJoinOptionContinuation(
    private val store: GroupSettingStoreImpl,
    private val option: GroupJoinOption,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() {
        store.applyJoinOption(option)
        store.joinOption.value = option
    }
}

class SetInviteOptionContinuation(
    private val store: GroupSettingStoreImpl,
    private val option: GroupJoinOption,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() {
        store.applyInviteOption(option)
        store.inviteOption.value = option
    }
}

/** The new members reach memberList through the group's events (GroupListener). */
class InviteUsersContinuation(
    private val store: GroupSettingStoreImpl,
    private val userIDList: List<String>,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() = store.inviteUsers(userIDList)
}

/** The members leave memberList through the group's events (GroupListener). */
class KickMembersContinuation(
    private val store: GroupSettingStoreImpl,
    private val groupMembers: List<GroupMember>,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() = store.kickMembers(groupMembers)
}

class DismissContinuation(private val store: GroupSettingStoreImpl, callback: CompletionHandler?) : StoreContinuation(callback) {
    override suspend fun run() {
        store.dismiss()
        // Set after the IM call returns. onGroupDismissed can also set it from the group's event.
        store.isDismissed.value = true
    }
}

class QuitGroupContinuation(private val store: GroupSettingStoreImpl, callback: CompletionHandler?) : StoreContinuation(callback) {
    /**
     * None of the store's flows are written here.
     */
    override suspend fun run() = store.quit()
}

/** The new owner takes the owner role and the user becomes a member. */
class TransferOwnerContinuation(
    private val store: GroupSettingStoreImpl,
    private val newOwnerID: String,
    callback: CompletionHandler?,
) : StoreContinuation(callback) {
    override suspend fun run() {
        store.transferOwner(newOwnerID)
        // changeMember skips members the store does not hold, so selfRole is set directly below
        // and changes even then.
        store.changeMember(store.getLoginUserId()) { it.copy(role = GroupMemberRole.MEMBER) }
        store.changeMember(newOwnerID) { it.copy(role = GroupMemberRole.OWNER) }
        store.selfRole.value = GroupMemberRole.MEMBER
    }
}
