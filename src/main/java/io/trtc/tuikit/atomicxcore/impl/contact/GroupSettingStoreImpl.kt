/*
 * Holds the settings state of one group as a set of MutableStateFlows and carries out group
 * operations through the IM SDK. Each public override launches a continuation object on a
 * main-thread coroutine scope. That object calls the suspend helpers here, which wrap one SDK call
 * each in suspendCancellableCoroutine. Callbacks that are handed this can write results back into
 * the flows. Listeners added in init keep the flows in step with group, conversation and friend
 * events until destroy removes them, so every instance that is built should later be destroyed.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.contact.GroupMember
import io.trtc.tuikit.atomicxcore.api.contact.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.contact.GroupSettingState
import io.trtc.tuikit.atomicxcore.api.contact.GroupSettingStore
import io.trtc.tuikit.atomicxcore.api.contact.GroupType
import io.trtc.tuikit.atomicxcore.api.contact.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ContactException
import io.trtc.tuikit.atomicxcore.impl.common.ConversationListenerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.ExperimentalApiCallback
import io.trtc.tuikit.atomicxcore.impl.common.FriendListenerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.GroupCallbackRegistry
import io.trtc.tuikit.atomicxcore.impl.common.GroupListenerAdapter
import io.trtc.tuikit.atomicxcore.impl.common.ListenerRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resumeWithException

class GroupSettingStoreImpl(private val groupID: String) : GroupSettingStore(groupID) {

    /**
     * Every public entry point launches here, so each continuation starts on Dispatchers.Main.
     * Flow writes made from that code therefore happen on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * These defaults are what observers see until a fetch or a listener overwrites them: a WORK
     * group, empty strings, FORBID options, MEMBER role and no members.
     */
    val groupType = MutableStateFlow(GroupType.WORK)
    val groupName = MutableStateFlow("")
    val notification = MutableStateFlow("")
    val faceUrl = MutableStateFlow("")
    val isMuted = MutableStateFlow(false)
    val isMuteAll = MutableStateFlow(false)
    val isDismissed = MutableStateFlow(false)
    /**
     * Stays null until the member record of the logged-in user has been fetched.
     */
    val selfMember = MutableStateFlow<GroupMember?>(null)
    val memberList = MutableStateFlow<List<GroupMember>>(emptyList())
    val selfRole = MutableStateFlow(GroupMemberRole.MEMBER)
    val ownerMember = MutableStateFlow<GroupMember?>(null)
    val memberCount = MutableStateFlow(0)
    val inviteOption = MutableStateFlow(GroupJoinOption.FORBID)
    val joinOption = MutableStateFlow(GroupJoinOption.FORBID)
    val isSelfMuted = MutableStateFlow(false)
    val attributes = MutableStateFlow<Map<String, String>>(emptyMap())
    val receiveOption = MutableStateFlow(ReceiveMessageOpt.RECEIVE)
    val groupAdmins = MutableStateFlow<List<GroupMember>>(emptyList())

    /**
     * The cursor, roleFilter and groupInfo fields are public and mutable, and no method in this
     * class writes them. fetchMemberList takes its role and cursor as arguments instead of reading
     * these fields.
     */
    var cursor: Long = 0L
    var roleFilter: GroupMemberRole = GroupMemberRole.ALL
    var groupInfo: V2TIMGroupInfo? = null

    /**
     * The arguments are positional, so their order must match the GroupSettingState constructor
     * rather than the order of the fields above. For example, groupAdmins is passed right after
     * memberList even though it is declared last. Observers get read-only views, and only this
     * class can change the values.
     */
    private val groupSettingState = GroupSettingState(
        groupType.asStateFlow(),
        groupName.asStateFlow(),
        notification.asStateFlow(),
        faceUrl.asStateFlow(),
        isMuted.asStateFlow(),
        isMuteAll.asStateFlow(),
        isDismissed.asStateFlow(),
        selfMember.asStateFlow(),
        memberList.asStateFlow(),
        groupAdmins.asStateFlow(),
        selfRole.asStateFlow(),
        ownerMember.asStateFlow(),
        memberCount.asStateFlow(),
        inviteOption.asStateFlow(),
        joinOption.asStateFlow(),
        isSelfMuted.asStateFlow(),
        attributes.asStateFlow(),
        receiveOption.asStateFlow(),
    )

    override fun getGroupID(): String = groupID

    override fun getGroupSettingState(): GroupSettingState = groupSettingState

    /**
     * The callback may be null. The load is launched without waiting for the usage report's
     * callback, so a failed report does not stop the fetch.
     */
    override fun fetchGroupInfo(callback: CompletionHandler?) {
        // Reports the component usage to the SDK before loading.
        V2TIMManager.getInstance().callExperimentalAPI("reportTUIFeatureUsage", JSONObject().apply {
            put("UIComponentType", 1008L)
        }.toString(), ExperimentalApiCallback())
        scope.launch(block = FetchGroupInfoContinuation(this, callback))
    }

    /**
     * Runs the same load as fetchGroupInfo but sends no usage report and notifies no caller.
     */
    fun refreshGroupInfo() {
        scope.launch(block = FetchGroupInfoContinuation(this, null))
    }

    /**
     * Returns the raw SDK page, so the caller must read the next cursor and the member list from
     * the result. If the coroutine is cancelled, the SDK request is still issued and its later
     * callback has nothing to resume.
     */
    suspend fun fetchMemberList(role: GroupMemberRole, inCursor: Long): V2TIMGroupMemberInfoResult {
        // Maps the role to the SDK's member filter flags.
        val filter = when (role) {
            GroupMemberRole.OWNER -> 1
            GroupMemberRole.ADMIN -> 2
            GroupMemberRole.MEMBER -> 4
            GroupMemberRole.ALL -> 0
        }
        return suspendCancellableCoroutine { cb ->
            V2TIMManager.getGroupManager().getGroupMemberList(
                groupID,
                filter,
                inCursor,
                FetchMemberListCallback(this, cb),
            )
        }
    }

    /**
     * Only V2TIMGroupMemberFullInfo carries role and mute data. For a plain V2TIMGroupMemberInfo,
     * the member keeps whatever role and muteUntil GroupMember starts with.
     */
    fun toGroupMember(info: V2TIMGroupMemberInfo): GroupMember {
        val member = GroupMember(
            info.userID,
            info.nickName,
            info.faceUrl,
            info.nameCard,
        )
        if (info is V2TIMGroupMemberFullInfo) {
            member.role = GroupMemberRole.parse(info.role)
            member.muteUntil = info.muteUntil
        }
        return member
    }

    /**
     * An empty list fails at once with code 6017 and never reaches the SDK. Otherwise the callback
     * receives this so it can store the returned members.
     */
    suspend fun fetchMembersInfo(userIDList: List<String>) {
        suspendCancellableCoroutine<Unit> { cb ->
            if (userIDList.isEmpty()) {
                cb.resumeWithException(ContactException(6017, "userIDList is empty"))
            } else {
                V2TIMManager.getGroupManager().getGroupMembersInfo(
                    groupID,
                    userIDList,
                    FetchMembersInfoCallback(this, cb),
                )
            }
        }
    }

    /**
     * Returns an empty string when no user is logged in, and callers such as applyNameCard pass
     * that string on unchanged.
     */
    fun getLoginUserId(): String {
        return V2TIMManager.getInstance().loginUser ?: ""
    }

    /**
     * The keys list, including null, is passed to the SDK unchanged. The callback gets this so it
     * can store the attributes it receives.
     */
    suspend fun fetchAttributes(keys: List<String>?) {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getGroupManager().getGroupAttributes(
                groupID,
                keys,
                FetchAttributesCallback(this, cb),
            )
        }
    }

    /**
     * The callback is not given this, so a successful invite changes none of the flows here. Any
     * update must come from a listener or a later fetch.
     */
    suspend fun inviteUsers(userIDList: List<String>) {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getGroupManager().inviteUserToGroup(
                groupID,
                userIDList,
                InviteUsersCallback(cb),
            )
        }
    }

    suspend fun transferOwner(newOwnerID: String) {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getGroupManager().transferGroupOwner(
                groupID,
                newOwnerID,
                TransferOwnerCallback(cb),
            )
        }
    }

    /**
     * Members are reduced to their user IDs. An empty reason and a 0 are always passed, so callers
     * cannot supply either one.
     */
    suspend fun kickMembers(groupMembers: List<GroupMember>) {
        suspendCancellableCoroutine<Unit> { cb ->
            val userIDs = groupMembers.map { it.userID }
            V2TIMManager.getGroupManager().kickGroupMember(
                groupID,
                userIDs,
                "",
                0,
                KickMembersCallback(cb),
            )
        }
    }

    suspend fun dismiss() {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getInstance().dismissGroup(groupID, DismissCallback(cb))
        }
    }

    suspend fun quit() {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getInstance().quitGroup(groupID, QuitGroupCallback(cb))
        }
    }

    /**
     * The invite option is written through the group's approve setting. Only the group ID and that
     * one field are set on a fresh V2TIMGroupInfo.
     */
    suspend fun applyInviteOption(option: GroupJoinOption) {
        suspendCancellableCoroutine<Unit> { cb ->
            val info = V2TIMGroupInfo()
            info.setGroupID(groupID)
            info.setGroupApproveOpt(option.value)
            V2TIMManager.getGroupManager().setGroupInfo(info, SetInviteOptionCallback(cb))
        }
    }

    /**
     * The join option is written through the group's add setting, which is a different field from
     * the one applyInviteOption uses.
     */
    suspend fun applyJoinOption(option: GroupJoinOption) {
        suspendCancellableCoroutine<Unit> { cb ->
            val info = V2TIMGroupInfo()
            info.setGroupID(groupID)
            info.setGroupAddOpt(option.value)
            V2TIMManager.getGroupManager().setGroupInfo(info, SetJoinOptionCallback(cb))
        }
    }

    suspend fun muteMember(userID: String, muteTime: Long) {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getGroupManager().muteGroupMember(
                groupID,
                userID,
                muteTime.toInt(),
                MuteMemberCallback(cb),
            )
        }
    }

    /**
     * Sends role.value, the same code space that GroupMemberRole.parse reads back in
     * toGroupMember.
     */
    suspend fun applyMemberRole(userID: String, role: GroupMemberRole) {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getGroupManager().setGroupMemberRole(
                groupID,
                userID,
                role.value,
                SetMemberRoleCallback(cb),
            )
        }
    }

    suspend fun muteAll(isMute: Boolean) {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getGroupManager().muteAllGroupMembers(
                groupID,
                isMute,
                MuteAllCallback(cb),
            )
        }
    }

    /**
     * The callback receives both this and opt, so it can record the chosen option once the SDK
     * confirms the change.
     */
    suspend fun applyReceiveOption(opt: ReceiveMessageOpt) {
        suspendCancellableCoroutine<Unit> { cb ->
            V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(
                groupID,
                opt.value,
                SetReceiveOptionCallback(this, opt, cb),
            )
        }
    }

    /**
     * Always edits the logged-in user's own member record. A null nameCard is passed to the SDK as
     * is.
     */
    suspend fun applyNameCard(nameCard: String?) {
        suspendCancellableCoroutine<Unit> { cb ->
            val info = V2TIMGroupMemberFullInfo()
            info.setUserID(getLoginUserId())
            info.setNameCard(nameCard)
            V2TIMManager.getGroupManager().setGroupMemberInfo(
                groupID,
                info,
                SetNameCardCallback(cb),
            )
        }
    }

    /**
     * A null argument leaves its field unset, so only the values given are sent. For example,
     * applyGroupProfile("A", null, null) changes only the name. The callback gets the original
     * arguments and info so it can update the matching flows.
     */
    suspend fun applyGroupProfile(groupName: String?, notification: String?, faceUrl: String?) {
        suspendCancellableCoroutine<Unit> { cb ->
            val info = V2TIMGroupInfo()
            info.setGroupID(groupID)
            if (groupName != null) {
                info.setGroupName(groupName)
            }
            if (notification != null) {
                info.setNotification(notification)
            }
            if (faceUrl != null) {
                info.setFaceUrl(faceUrl)
            }
            V2TIMManager.getGroupManager().setGroupInfo(
                info,
                UpdateProfileCallback(groupName, this, info, notification, faceUrl, cb),
            )
        }
    }

    /**
     * All of these overrides share one pattern: launch a dedicated continuation on scope and
     * return at once. The callback is called later from that continuation, not before the method
     * returns.
     */
    override fun fetchGroupMemberList(role: GroupMemberRole, callback: CompletionHandler?) {
        scope.launch(block = FetchMemberListContinuation(this, role, callback))
    }

    override fun fetchMoreGroupMemberList(callback: CompletionHandler?) {
        scope.launch(block = FetchMoreMembersContinuation(this, callback))
    }

    override fun fetchGroupAttributes(keys: List<String>?, callback: CompletionHandler?) {
        scope.launch(block = FetchAttributesContinuation(this, keys, callback))
    }

    override fun fetchGroupMembersInfo(userIDList: List<String>, callback: CompletionHandler?) {
        scope.launch(block = FetchMembersInfoContinuation(this, userIDList, callback))
    }

    override fun fetchSelfMemberInfo(callback: CompletionHandler?) {
        scope.launch(block = FetchSelfMemberContinuation(this, callback))
    }

    override fun updateGroupProfile(groupName: String?, notification: String?, faceUrl: String?, callback: CompletionHandler?) {
        scope.launch(block = UpdateProfileContinuation(this, groupName, notification, faceUrl, callback))
    }

    override fun setSelfGroupNameCard(nameCard: String?, callback: CompletionHandler?) {
        scope.launch(block = SetNameCardContinuation(this, nameCard, callback))
    }

    override fun setReceiveMessageOpt(opt: ReceiveMessageOpt, callback: CompletionHandler?) {
        scope.launch(block = SetReceiveOptionContinuation(this, opt, callback))
    }

    override fun setMuteAllMembers(isMute: Boolean, callback: CompletionHandler?) {
        scope.launch(block = MuteAllContinuation(this, isMute, callback))
    }

    override fun setGroupMemberRole(userID: String, role: GroupMemberRole, callback: CompletionHandler?) {
        scope.launch(block = SetMemberRoleContinuation(this, userID, role, callback))
    }

    override fun setGroupMemberMuteTime(userID: String, muteTime: Long, callback: CompletionHandler?) {
        scope.launch(block = MuteMemberContinuation(this, userID, muteTime, callback))
    }

    override fun setGroupJoinOption(option: GroupJoinOption, callback: CompletionHandler?) {
        scope.launch(block = SetJoinOptionContinuation(this, option, callback))
    }

    override fun setGroupInviteOption(option: GroupJoinOption, callback: CompletionHandler?) {
        scope.launch(block = SetInviteOptionContinuation(this, option, callback))
    }

    override fun addGroupMember(userIDList: List<String>, callback: CompletionHandler?) {
        scope.launch(block = InviteUsersContinuation(this, userIDList, callback))
    }

    override fun deleteGroupMember(groupMembers: List<GroupMember>, callback: CompletionHandler?) {
        scope.launch(block = KickMembersContinuation(this, groupMembers, callback))
    }

    override fun dismissGroup(callback: CompletionHandler?) {
        scope.launch(block = DismissContinuation(this, callback))
    }

    override fun quitGroup(callback: CompletionHandler?) {
        scope.launch(block = QuitGroupContinuation(this, callback))
    }

    override fun changeGroupOwner(newOwnerID: String, callback: CompletionHandler?) {
        scope.launch(block = TransferOwnerContinuation(this, newOwnerID, callback))
    }

    /**
     * Kotlin runs property initializers and init blocks in the order they appear. These listener
     * fields must therefore stay above the init block, or it would register null instances.
     */
    @Volatile
    private var conversationListener = ConversationListenerAdapter(ConversationListener(this))

    @Volatile
    private var eventCallback = GroupCallbackRegistry { key, data ->
        onConversationMutedChanged(key, data)
    }

    @Volatile
    private var groupListenerAdapter = GroupListenerAdapter(GroupListener(this))

    @Volatile
    private var friendListenerAdapter = FriendListenerAdapter(FriendListener(this))

    /**
     * Listeners are registered with three SDK managers and with ListenerRegistry under the same
     * event name that destroy unregisters.
     */
    init {
        V2TIMManager.getInstance().addGroupListener(groupListenerAdapter)
        V2TIMManager.getConversationManager().addConversationListener(conversationListener)
        V2TIMManager.getFriendshipManager().addFriendListener(friendListenerAdapter)
        ListenerRegistry.register("onConversationMutedChanged", eventCallback)
    }

    /** Takes the listeners registered above off the IM and the registry, for a screen done with this group. */
    fun destroy() {
        // Removal uses the exact instances registered in init, since the SDK and the registry
        // match listeners by instance.
        V2TIMManager.getInstance().removeGroupListener(groupListenerAdapter)
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener)
        V2TIMManager.getFriendshipManager().removeFriendListener(friendListenerAdapter)
        ListenerRegistry.unregister("onConversationMutedChanged", eventCallback)
    }

    /**
     * The key is ignored. The data must be a map whose "conversationID" is a String and whose
     * "mute" is a Boolean, and any missing or wrongly typed entry makes the method return without
     * any change. Only this group's conversation matters: for groupID "g1", the ID must equal
     * "group_g1".
     */
    private fun onConversationMutedChanged(key: String, data: Any?) {
        val payload = data as? Map<*, *> ?: return
        val conversationID = payload["conversationID"] as? String ?: return
        val isMute = payload["mute"] as? Boolean ?: return
        if (conversationID == "group_${groupID}") {
            isMuted.value = isMute
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
