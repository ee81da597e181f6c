/*
 * Tests gift delivery along two paths. In the first, a Kotlin GiftListener on GiftStore hears a
 * gift sent by the logged-in user. In the second, the hybrid bridge (callAPI, listen, states)
 * drives login, createLive, setLanguage and refreshUsableGifts, and reads the usableGifts state
 * that the bridge emits as JSON after each refresh.
 */
package io.trtc.tuikit.atomicxcore.api.gift

import com.calnonor.app.MainActivity
import com.calnonor.app.reactHost
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine.GiftInfo
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.loginAs
import io.trtc.tuikit.atomicxcore.api.ok
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.callAPI
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.listen
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.states
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftStoreTest {
    @Test
    fun aSentGiftReachesTheListeners() {
        loginAs("gift-user")
        val received = mutableListOf<String>()
        val store = GiftStore.create("gift-live")
        store.addGiftListener(object : GiftListener {
            override fun onReceiveGift(liveID: String, gift: Gift, count: Int, sender: LiveUserInfo) {
                received += "$liveID ${gift.giftID} x$count from ${sender.userID}"
            }
        })
        ok { store.sendGift("rose", 3, it) }
        // The listener is told the live ID, the gift ID, the count as sent and the sender's user
        // ID, and the callback has already run by the time sendGift completes.
        assertEquals(listOf("gift-live rose x3 from gift-user"), received)
    }

    @Test
    fun refreshUsableGiftsFillsTheGiftsOfTheChosenLanguage() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The engine holds two gifts for "en", one for "zh" and none for "fr".
        TUIRoomEngine.sharedInstance().setGiftList("en", listOf(GiftInfo("rose", "Rose"), GiftInfo("car", "Car")))
        TUIRoomEngine.sharedInstance().setGiftList("zh", listOf(GiftInfo("rose", "玫瑰")))
        callAPI("login", mapOf("userID" to "gift-host", "userSig" to "sig"))
        callAPI("createLive", mapOf("liveInfo" to mapOf("liveID" to "gift-room")))
        // The key names the usableGifts state of GiftStore for gift-room. After listen,
        // states(key) holds each emitted value as a JSON string, and last() is the value from the
        // newest refresh.
        val key = HybridListenerKey("state", "GiftStore", "usableGifts", "gift-room").toJson()
        listen(key)
        val gifts = mutableListOf<List<String>>()
        for (language in listOf("zh", "en", "fr")) {
            callAPI("setLanguage", mapOf("liveID" to "gift-room", "language" to language))
            assertEquals(0, callAPI("refreshUsableGifts", mapOf("liveID" to "gift-room")).getInt("code"))
            val state = JSONArray(states(key).last())
            gifts += (0 until state.length()).map { state.getJSONObject(it).let { gift -> gift.getString("giftID") + " " + gift.getString("name") } }
        }
        // "fr" yields an empty list because the engine has no gifts for that language.
        assertEquals(listOf(listOf("rose 玫瑰"), listOf("rose Rose", "car Car"), emptyList()), gifts)
        // Destroys the host that MainActivity brought up for the bridge calls.
        reactHost.destroy()
    }
}
