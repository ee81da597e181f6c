package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LikeListener
import io.trtc.tuikit.atomicxcore.api.live.LikeState
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.impl.common.onGroupMessage
import io.trtc.tuikit.atomicxcore.impl.common.sendToGroup
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.updateAndGet

/**
 * The room's likes, sent as a custom message ("like", the count as data) to its IM group; once
 * sent, as when another user sends them to the group, they add to totalLikeCount and the listeners
 * hear the new total.
 */
class LikeStoreImpl(private val liveID: String) : LikeStore() {
    private val totalLikeCount = MutableStateFlow(0)
    override val likeState = LikeState(totalLikeCount)
    private val listeners = CopyOnWriteArraySet<LikeListener>()

    init {
        onGroupMessage(liveID) { if (it.customElem?.description == "like") receive(it) }
    }

    override fun addLikeListener(listener: LikeListener) {
        listeners.add(listener)
    }

    override fun removeLikeListener(listener: LikeListener) {
        listeners.remove(listener)
    }

    override fun sendLike(count: Int, completion: CompletionHandler?) {
        val message = V2TIMManager.getMessageManager().createCustomMessage(count.toString().toByteArray(), "like", ByteArray(0))
        sendToGroup(liveID, message, completion, ::receive)
    }

    private fun receive(message: V2TIMMessage) {
        val count = String(message.customElem.data).toInt()
        val total = totalLikeCount.updateAndGet { total -> total + count }
        listeners.forEach { it.onReceiveLikesMessage(liveID, total, LiveUserInfo(message.sender)) }
    }
}
