/*
 * Exercises the communication methods that HybridBridgeProxy.callAPI handles when the api starts
 * with "communication.". They cover sending text, reading history pages, marking messages read,
 * and joining or leaving a TRTC room. Before each test the activity is set up, the
 * communication.events key is listened to and the user logs in. After each test the key is
 * removed, the room is left and the host is destroyed. request returns the pending call so a test
 * can send two calls before awaiting either, while call awaits at once. Events arrive as maps told
 * apart by their type field.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import android.os.Looper.getMainLooper
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.facebook.react.ReactHost
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.trtc.TRTCCloud
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.callAPI
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommunicationAdapterTest {
    /**
     * Join parameters: the app ID, the logged-in user, the sig and the room to enter.
     */
    private val room = mapOf("sdkAppId" to 1400000001, "userId" to "chat-user", "userSig" to "sig", "roomId" to "call-room")

    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        listen("add")
        callAPI("login", mapOf("userID" to "chat-user", "userSig" to "sig"))
    }

    @After
    fun destroy() {
        listen("remove")
        // TRTCCloud is a shared instance that outlives the react host, so any room joined in a
        // test is left here.
        TRTCCloud.sharedInstance(null).exitRoom()
        reactHost.destroy()
    }

    /**
     * how is "add" or "remove", which forms addEventListener or removeEventListener on the one
     * communication.events key.
     */
    private fun listen(how: String) =
        reactHost.call("HybridBridgeProxy.${how}EventListener", JSONArray(listOf("communication.events"))).await()

    private fun request(method: String, params: Map<String, Any?> = emptyMap()) =
        reactHost.call("HybridBridgeProxy.callAPI", JSONArray(listOf(JSONObject(mapOf("api" to "communication.$method", "params" to params)).toString())))

    private fun answer(call: ReactHost.Call) = JSONObject(call.await().result as String)

    private fun call(method: String, params: Map<String, Any?> = emptyMap()) = answer(request(method, params))

    private fun send(peer: String, text: String) =
        call("sendText", mapOf("conversationId" to peer, "text" to text)).getJSONObject("data").getString("id")

    /**
     * Lists the ids in the order the history page returns them.
     */
    private fun ids(history: JSONObject) = history.getJSONObject("data").getJSONArray("messages").let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("id") } }

    private fun events(type: String) =
        reactHost.events.filter { it.name == "communication.events" }.map { it.body as Map<*, *> }.filter { it["type"] == type }

    @Test
    fun aSentTextIsInHistoryAndACallJoinsAndLeaves() {
        val sent = call("sendText", mapOf("conversationId" to "peer-job", "text" to "hello", "attributes" to mapOf("mood" to "glad")))
        assertEquals(0, sent.getInt("code"))
        val message = sent.getJSONObject("data")
        assertEquals(listOf("succeeded", "hello", "send", "peer-job", "glad"), listOf(message.getString("status"), message.getString("text"),
            message.getString("direction"), message.getString("to"), message.getJSONObject("attributes").getString("mood")))
        // The history of that conversation holds just the sent message.
        assertEquals(listOf(message.getString("id")), ids(call("history", mapOf("conversationId" to "peer-job"))))

        assertEquals(0, call("join", room).getInt("code"))
        assertEquals(0, call("leave").getInt("code"))
        // Joining and leaving each raise one rtc event, joined then left, in that order.
        assertEquals(listOf("joined", "left"), events("rtc").map { it["name"] })
    }

    @Test
    fun historyClampsItsLimitAndPagesFromAKnownCursorOfItsConversation() {
        val (older, newer) = listOf("first", "second").map { send("peer-pages", it) }
        // A limit of 0 still returns one message, the newest, so a limit below 1 is raised to 1.
        // The page's cursor then leads to the older message.
        val page = call("history", mapOf("conversationId" to "peer-pages", "limit" to 0, "local" to true))
        assertEquals(listOf(newer), ids(page))
        val cursor = page.getJSONObject("data").getString("cursor")
        assertEquals(listOf(older), ids(call("history", mapOf("conversationId" to "peer-pages", "cursor" to cursor))))
        // A cursor must be a message id that exists and belongs to the asked conversation. An
        // unknown id, or the right id under peer-else, gives HISTORY_CURSOR_NOT_FOUND.
        for (params in listOf(mapOf("conversationId" to "peer-pages", "cursor" to "no-such-message"), mapOf("conversationId" to "peer-else", "cursor" to cursor))) {
            assertEquals("HISTORY_CURSOR_NOT_FOUND", call("history", params).getString("message"))
        }
    }

    @Test
    fun markMessagesReadNeedsEveryIdInTheConversationAndFlagsThemOnce() {
        val id = send("peer-read", "read me")
        val elsewhere = send("peer-unread", "not here")
        fun localRead() = call("history", mapOf("conversationId" to "peer-read")).getJSONObject("data").getJSONArray("messages").getJSONObject(0).getBoolean("localRead")
        // The list holds one id from another conversation, so the whole request is refused and
        // nothing is flagged, as the next check shows.
        assertEquals("READ_MESSAGE_NOT_FOUND", call("markMessagesRead", mapOf("conversationId" to "peer-read", "messageIds" to listOf(id, elsewhere))).getString("message"))
        assertEquals(false, localRead())
        // Marking the same id twice succeeds both times.
        repeat(2) { assertEquals(0, call("markMessagesRead", mapOf("conversationId" to "peer-read", "messageIds" to listOf(id))).getInt("code")) }
        assertEquals(true, localRead())
    }

    @Test
    fun aCallIsOneAtATimeCancelledByALeaveWhileJoiningAndNeededForAudioControls() {
        // Audio controls fail with RTC_NOT_ACTIVE while no call is joined.
        for (method in listOf("mute", "speaker", "suspendAudio")) assertEquals("RTC_NOT_ACTIVE", call(method).getString("message"))
        // Both requests are sent before either is awaited, so the leave arrives while the join is
        // pending. The join answers RTC_JOIN_CANCELLED and the leave succeeds.
        val joining = request("join", room)
        val leaving = request("leave")
        assertEquals("RTC_JOIN_CANCELLED", answer(joining).getString("message"))
        assertEquals(0, answer(leaving).getInt("code"))

        assertEquals(0, call("join", room).getInt("code"))
        // A second join while a call is active is refused with RTC_MEDIA_BUSY. Only one call runs
        // at a time.
        assertEquals("RTC_MEDIA_BUSY", call("join", room).getString("message"))
        assertEquals(0, call("mute", mapOf("muted" to true)).getInt("code"))
        assertEquals(0, call("leave").getInt("code"))
    }

    @Test
    fun unknownMethodsMissingIdsAndArrivingTypingAreTold() {
        assertEquals("UNSUPPORTED_COMMUNICATION_METHOD", call("fax").getString("message"))
        assertEquals("INVALID_COMMUNICATION_REQUEST", call("sendText", mapOf("text" to "to nobody")).getString("message"))
        fun raw(json: String) = answer(reactHost.call("HybridBridgeProxy.callAPI", JSONArray(listOf(json))))
        // Null params count as empty for leave, but a string where an object belongs is refused.
        assertEquals(0, raw("""{"api":"communication.leave","params":null}""").getInt("code"))
        assertEquals("INVALID_COMMUNICATION_REQUEST", raw("""{"api":"communication.leave","params":"none"}""").getString("message"))

        val im = V2TIMManager.getMessageManager()
        // A custom message with communicationTyping true, sent from typist with no group, must
        // become one typing event and no message event. The text that follows becomes the only
        // message event.
        im.deliverMessage(im.createCustomMessage("""{"communicationTyping":true}""".toByteArray(), "", byteArrayOf()), "typist", null, true)
        im.deliverMessage(im.createTextMessage("hi"), "typist", null, false)
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(listOf("typist", true)), events("typing").map { listOf(it["conversationId"], it["typing"]) })
        assertEquals(listOf("hi"), events("message").map { (it["message"] as Map<*, *>)["text"] })
    }
}
