package io.trtc.tuikit.atomicxcore.impl.barrage

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageState
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.impl.common.sendToGroup
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The room's messages, sent to its IM group (the group ID is the live ID). A sent message joins
 * messageList once the IM has taken it.
 */
class BarrageStoreImpl(private val liveID: String) : BarrageStore() {
    private val messageList = MutableStateFlow<List<Barrage>>(emptyList())
    override val barrageState = BarrageState(messageList)

    override fun sendTextMessage(text: String, extensionInfo: Map<String, String>?, completion: CompletionHandler?) {
        val message = V2TIMManager.getMessageManager().createTextMessage(text)
        // The extension info travels as the message's JSON custom data.
        if (extensionInfo != null) message.cloudCustomData = Gson().toJson(extensionInfo)
        sendToGroup(liveID, message, completion) {
            appendLocalTip(Barrage(liveID, LiveUserInfo(it.sender), it.textElem.text, extensionInfo ?: emptyMap()))
        }
    }

    override fun sendCustomMessage(businessID: String, data: String, completion: CompletionHandler?) {
        val message = V2TIMManager.getMessageManager().createCustomMessage(data.toByteArray(), businessID, ByteArray(0))
        sendToGroup(liveID, message, completion) {
            appendLocalTip(Barrage(liveID, LiveUserInfo(it.sender), businessID = it.customElem.description, data = String(it.customElem.data)))
        }
    }

    override fun appendLocalTip(message: Barrage) {
        messageList.update { it + message }
    }
}
