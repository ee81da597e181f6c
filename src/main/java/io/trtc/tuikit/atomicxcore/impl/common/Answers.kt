package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

// Engine answers turned into store completions: on success the store's work runs first, so the
// state already shows it when the completion is told; a failure passes the engine's code and
// message on.

internal fun engineAction(failure: (Int, String) -> Unit, done: () -> Unit) = object : TUIRoomDefine.ActionCallback {
    override fun onSuccess() = done()

    override fun onError(error: TUICommonDefine.Error, message: String) = failure(error.value, message)
}

internal fun <T> engineValue(failure: (Int, String) -> Unit, done: (T) -> Unit) = object : TUIRoomDefine.ValueCallback<T> {
    override fun onSuccess(value: T) = done(value)

    override fun onError(error: TUICommonDefine.Error, message: String) = failure(error.value, message)
}

internal fun CompletionHandler?.action(done: () -> Unit = {}) =
    engineAction({ code, desc -> this?.onFailure(code, desc) }) { done(); this?.onSuccess() }

internal fun <T> CompletionHandler?.answer(done: (T) -> Unit) =
    engineValue<T>({ code, desc -> this?.onFailure(code, desc) }) { done(it); this?.onSuccess() }

internal fun CompletionHandler?.imDone(done: () -> Unit) = object : V2TIMCallback {
    override fun onSuccess() {
        done()
        this@imDone?.onSuccess()
    }

    override fun onError(code: Int, desc: String?) {
        this@imDone?.onFailure(code, desc ?: "")
    }
}

/** Hands each new message that another user sends to the room's IM group to receive. */
internal fun onGroupMessage(groupID: String, receive: (V2TIMMessage) -> Unit) =
    V2TIMManager.getMessageManager().addAdvancedMsgListener(object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            if (msg.groupID == groupID) receive(msg)
        }
    })

/** Sends a message to the room's IM group; the sent message goes to done. */
internal fun sendToGroup(groupID: String, message: V2TIMMessage, completion: CompletionHandler?, done: (V2TIMMessage) -> Unit) =
    V2TIMManager.getMessageManager().sendMessage(message, null, groupID, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null,
        object : V2TIMSendCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage) {
                done(t)
                completion?.onSuccess()
            }

            override fun onError(code: Int, desc: String?) {
                completion?.onFailure(code, desc ?: "")
            }

            override fun onProgress(progress: Int) {}
        })
