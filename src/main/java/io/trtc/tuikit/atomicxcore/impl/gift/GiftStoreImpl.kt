/*
 * Serves one room's gift list and gift messages. refreshUsableGifts replaces usableGifts with the
 * engine's list for liveID in the last language that was set. sendGift encodes the gift ID and
 * count as JSON in a custom IM message. receive decodes such messages, matches the gift against
 * usableGifts and passes it to every listener.
 */
package io.trtc.tuikit.atomicxcore.impl.gift

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.gift.Gift
import io.trtc.tuikit.atomicxcore.api.gift.GiftListener
import io.trtc.tuikit.atomicxcore.api.gift.GiftState
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.impl.common.answer
import io.trtc.tuikit.atomicxcore.impl.common.onGroupMessage
import io.trtc.tuikit.atomicxcore.impl.common.sendToGroup
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The room's gifts: the usable ones come from the room engine in the chosen language; a gift is
 * sent as a custom message ("gift") to the room's IM group, and once sent the listeners get it, as
 * they get one that another user sends to the group.
 */
class GiftStoreImpl(private val liveID: String) : GiftStore() {
    private val usableGifts = MutableStateFlow<List<Gift>>(emptyList())
    override val giftState = GiftState(usableGifts)
    private val listeners = CopyOnWriteArraySet<GiftListener>()
    /**
     * Volatile so that a language set on one thread is seen by the next refresh on another; it
     * stays empty until set.
     */
    @Volatile
    private var language = ""

    init {
        // Only custom elements described as "gift" are handled; messages with no custom element or
        // another description, such as likes, are skipped.
        onGroupMessage(liveID) { if (it.customElem?.description == "gift") receive(it) }
    }

    override fun setLanguage(language: String) {
        this.language = language
    }

    override fun refreshUsableGifts(completion: CompletionHandler?) {
        TUIRoomEngine.sharedInstance().getGiftList(liveID, language, completion.answer { gifts ->
            usableGifts.value = gifts.map { Gift(it.giftId, it.name) }
        })
    }

    override fun sendGift(giftID: String, count: Int, completion: CompletionHandler?) {
        // For example, giftID "rose" with count 3 becomes {"giftID":"rose","count":3} as bytes,
        // and receive reads back the same two keys.
        val data = Gson().toJson(mapOf("giftID" to giftID, "count" to count)).toByteArray()
        sendToGroup(liveID, V2TIMManager.getMessageManager().createCustomMessage(data, "gift", ByteArray(0)), completion, ::receive)
    }

    private fun receive(message: V2TIMMessage) {
        val sent = Gson().fromJson(String(message.customElem.data), JsonObject::class.java)
        val giftID = sent["giftID"].asString
        // A gift missing from the current list, for instance before a refresh completes, still
        // reaches listeners as a Gift built from its ID alone.
        val gift = usableGifts.value.firstOrNull { it.giftID == giftID } ?: Gift(giftID)
        // The message's sender ID becomes the LiveUserInfo passed with the gift.
        listeners.forEach { it.onReceiveGift(liveID, gift, sent["count"].asInt, LiveUserInfo(message.sender)) }
    }

    override fun addGiftListener(listener: GiftListener) {
        listeners.add(listener)
    }

    override fun removeGiftListener(listener: GiftListener) {
        listeners.remove(listener)
    }
}
