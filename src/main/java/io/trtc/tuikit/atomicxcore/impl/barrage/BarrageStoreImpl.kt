package io.trtc.tuikit.atomicxcore.impl.barrage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageState
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.impl.common.onGroupMessage
import io.trtc.tuikit.atomicxcore.impl.common.sendToGroup
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The room's messages, sent to its IM group (the group ID is the live ID). A sent message joins
 * messageList once the IM has taken it, and so does one that another user sends to the group.
 */
class BarrageStoreImpl(private val liveID: String) : BarrageStore() {
    private val messageList = MutableStateFlow<List<Barrage>>(emptyList())
    override val barrageState = BarrageState(messageList)

    init {
        // Gifts and likes are the gift and like stores' custom messages.
        onGroupMessage(liveID) { if (it.customElem?.description !in setOf("gift", "like")) receive(it) }
    }

    override fun sendTextMessage(text: String, extensionInfo: Map<String, String>?, completion: CompletionHandler?) {
        val message = V2TIMManager.getMessageManager().createTextMessage(text)
        // The extension info travels as the message's JSON custom data.
        if (extensionInfo != null) message.cloudCustomData = Gson().toJson(extensionInfo)
        sendToGroup(liveID, message, completion, ::receive)
    }

    override fun sendCustomMessage(businessID: String, data: String, completion: CompletionHandler?) {
        val message = V2TIMManager.getMessageManager().createCustomMessage(data.toByteArray(), businessID, ByteArray(0))
        sendToGroup(liveID, message, completion, ::receive)
    }

    private fun receive(message: V2TIMMessage) {
        val sender = LiveUserInfo(message.sender)
        val text = message.textElem
        val custom = message.customElem
        if (text != null) {
            val extensionInfo = Gson().fromJson<Map<String, String>>(message.cloudCustomData, object : TypeToken<Map<String, String>>() {}.type)
            appendLocalTip(Barrage(liveID, sender, text.text, extensionInfo ?: emptyMap()))
        } else if (custom != null) {
            appendLocalTip(Barrage(liveID, sender, businessID = custom.description, data = String(custom.data)))
        }
    }

    override fun appendLocalTip(message: Barrage) {
        messageList.update { it + message }
    }
}
