/*
 * Bridges the IM's callback interfaces to suspended store calls. ContactCallback serves calls
 * without a value. It runs done before resuming, so the awaiting coroutine and then its handler
 * already see the new state. ContactValueCallback turns the IM's value into the coroutine's result
 * through take, and the fetch callbacks store what they get inside take. The callbacks that only
 * resume leave their state writes to the continuation that awaited them.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.contact.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.common.ContactException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// The IM's answers to the store's calls: each resumes the waiting call, or fails it with a
// ContactException carrying the IM's code. Those that bring news write it to the store first.

abstract class ContactCallback(private val cont: CancellableContinuation<Unit>) : V2TIMCallback {
    /**
     * By default there is nothing to write, so success just resumes.
     */
    protected open fun done() {}

    override fun onSuccess() {
        done()
        // Resumes only after done has returned, so no state write races the continuation's next
        // step.
        cont.resume(Unit)
    }

    /**
     * A null description becomes an empty message, so the exception always has text.
     */
    override fun onError(code: Int, desc: String?) = cont.resumeWithException(ContactException(code, desc ?: ""))
}

abstract class ContactValueCallback<T, R>(private val cont: CancellableContinuation<R>) : V2TIMValueCallback<T> {
    protected abstract fun take(value: T): R

    /**
     * take runs before resume, so anything it writes to the store is visible when the call
     * returns.
     */
    override fun onSuccess(t: T) = cont.resume(take(t))

    override fun onError(code: Int, desc: String?) = cont.resumeWithException(ContactException(code, desc ?: ""))
}

/** Keeps the page's cursor for fetchMoreGroupMemberList. */
class FetchMemberListCallback(
    private val store: GroupSettingStoreImpl,
    cont: CancellableContinuation<V2TIMGroupMemberInfoResult>,
) : ContactValueCallback<V2TIMGroupMemberInfoResult, V2TIMGroupMemberInfoResult>(cont) {
    /**
     * nextSeq is kept as store.cursor, the value FetchMoreMembersContinuation checks and passes
     * on. The page itself is returned unchanged.
     */
    override fun take(value: V2TIMGroupMemberInfoResult) = value.also { store.cursor = it.nextSeq }
}

class FetchMembersInfoCallback(
    private val store: GroupSettingStoreImpl,
    cont: CancellableContinuation<Unit>,
) : ContactValueCallback<List<V2TIMGroupMemberFullInfo>, Unit>(cont) {
    /**
     * Each full member info is converted with the store's toGroupMember and merged through
     * updateMembers. That also refreshes the admins, the owner and the self member.
     */
    override fun take(value: List<V2TIMGroupMemberFullInfo>) = store.updateMembers(value.map(store::toGroupMember))
}

class FetchAttributesCallback(
    private val store: GroupSettingStoreImpl,
    cont: CancellableContinuation<Unit>,
) : ContactValueCallback<Map<String, String>, Unit>(cont) {
    override fun take(value: Map<String, String>) {
        // Replaces the whole attribute map with the IM's answer. Keys not in the answer are
        // dropped.
        store.attributes.value = value
    }
}

/** Shows the fields that were set; info is the request that set them. */
class UpdateProfileCallback(
    private val groupName: String?,
    private val store: GroupSettingStoreImpl,
    info: V2TIMGroupInfo,
    private val notification: String?,
    private val faceUrl: String?,
    cont: CancellableContinuation<Unit>,
) : ContactCallback(cont) {
    /**
     * A null field was not part of the request, so its flow keeps its value. For example, setting
     * only groupName "A" changes groupName and leaves notification and faceUrl alone.
     */
    override fun done() {
        groupName?.let { store.groupName.value = it }
        notification?.let { store.notification.value = it }
        faceUrl?.let { store.faceUrl.value = it }
    }
}

class SetReceiveOptionCallback(
    private val store: GroupSettingStoreImpl,
    private val opt: ReceiveMessageOpt,
    cont: CancellableContinuation<Unit>,
) : ContactCallback(cont) {
    override fun done() {
        // The option is written only on success, so a failed call leaves the old option shown.
        store.receiveOption.value = opt
    }
}

/**
 * This and the callbacks below only resume or fail the call. The continuation that awaited them
 * writes any state.
 */
class SetNameCardCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class MuteAllCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class SetMemberRoleCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class MuteMemberCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class SetJoinOptionCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class SetInviteOptionCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class DismissCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class QuitGroupCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class TransferOwnerCallback(cont: CancellableContinuation<Unit>) : ContactCallback(cont)

class InviteUsersCallback(cont: CancellableContinuation<Unit>) :
    ContactValueCallback<List<V2TIMGroupMemberOperationResult>, Unit>(cont) {
    /**
     * The per-user results are dropped, so the call succeeds whenever the IM answers onSuccess.
     */
    override fun take(value: List<V2TIMGroupMemberOperationResult>) {}
}

class KickMembersCallback(cont: CancellableContinuation<Unit>) :
    ContactValueCallback<List<V2TIMGroupMemberOperationResult>, Unit>(cont) {
    override fun take(value: List<V2TIMGroupMemberOperationResult>) {}
}
