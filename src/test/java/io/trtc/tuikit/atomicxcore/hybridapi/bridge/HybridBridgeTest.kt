/*
 * Drives the store bridge the way JavaScript does. Each helper goes through reactHost.call to a
 * HybridBridgeProxy method and awaits it. callAPI parses the answer string, and states reads back
 * the events the host recorded for a listener key. A test logs in, listens on a HybridListenerKey
 * turned into JSON, calls store APIs by name, then checks the values sent to that key. A call
 * names no store, so the bridge must find exactly one store for each name. Failures answer code -1
 * with a message and null data.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.os.Looper.getMainLooper
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.tencent.imsdk.v2.V2TIMManager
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

/** Calls HybridBridgeProxy.callAPI with a request JSON as JS does; the answer as a JSON object. */
fun callAPI(json: String) = JSONObject(reactHost.call("HybridBridgeProxy.callAPI", JSONArray(listOf(json))).await().result as String)

/**
 * Builds the request object that the string overload sends, so a test can write params as a Kotlin
 * map.
 */
fun callAPI(api: String, params: Map<String, Any?>) = callAPI(JSONObject(mapOf("api" to api, "params" to params)).toString())

/** Adds a listener key through HybridBridgeProxy, as JS does. */
fun listen(key: String) = reactHost.call("HybridBridgeProxy.addEventListener", JSONArray(listOf(key))).await()

/** The values sent to a listener key so far, each as its JSON. */
fun states(key: String) = reactHost.events.filter { it.name == key }.map { (it.body as Map<*, *>)["value"] as String }

@RunWith(RobolectricTestRunner::class)
class HybridBridgeTest {
    @Before
    fun start() {
        // Each test runs against a freshly set-up activity, and the After step destroys the host
        // it uses.
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun destroy() = reactHost.destroy()

    @Test
    fun aStoreCallByNameAnswersAndItsStateReachesAListenerKey() {
        // Code 0 is success, and this login makes bridge-user the sender of later messages.
        assertEquals(0, callAPI("login", mapOf("userID" to "bridge-user", "userSig" to "sig")).getInt("code"))
        // A state key gives the kind, the store, the property and the liveID that picks the
        // per-room store instance.
        val key = HybridListenerKey("state", "BarrageStore", "messageList", "bridge-live").toJson()
        listen(key)

        val sent = callAPI("sendTextMessage", mapOf("liveID" to "bridge-live", "text" to "hello", "extensionInfo" to mapOf("color" to "red")))
        assertEquals("sendTextMessage", sent.getString("api"))
        assertEquals(0, sent.getInt("code"))
        val states = states(key).map(::JSONArray)
        // Listening first sends the current value, an empty list, and the send adds one more
        // value, so the lengths are 0 then 1.
        assertEquals(listOf(0, 1), states.map { it.length() })
        assertEquals("hello", states.last().getJSONObject(0).getString("textContent"))
        assertEquals("bridge-user", states.last().getJSONObject(0).getJSONObject("sender").getString("userID"))

        // A listener key follows one of a store's event callbacks rather than a property, and its
        // values are the event payloads.
        val likes = HybridListenerKey("listener", "LikeStore", "onReceiveLikesMessage", "bridge-live").toJson()
        listen(likes)
        callAPI("sendLike", mapOf("liveID" to "bridge-live", "count" to 3))
        reactHost.call("HybridBridgeProxy.removeEventListener", JSONArray(listOf(likes))).await()
        callAPI("sendLike", mapOf("liveID" to "bridge-live", "count" to 2))
        val heard = states(likes).map(::JSONObject)
        // Only the first like is heard. After removeEventListener the second sendLike of 2 sends
        // nothing to the key, so the list is [3], not [3, 2].
        assertEquals(listOf(3), heard.map { it.getInt("totalLikesReceived") })
    }

    @Test
    fun unknownOrAmbiguousCallsAndUnreadableParamsAnswerFailure() {
        // Every bad request must answer code -1, the given message and null data. reset is refused
        // by name alone, but it is accepted below once params names AudioEffectStore.
        for ((request, message) in listOf(
            """{"api":"noSuchCall","params":{}}""" to "UNKNOWN_API",
            """{"api":"reset","params":{}}""" to "UNKNOWN_API", // several stores have it and none is named
            "not json" to "UNKNOWN_API",
            """{"api":"sendLike","params":{"liveID":"bridge-live","count":"many"}}""" to "INVALID_PARAMS",
            """{"api":"sendLike","params":{"count":1}}""" to "INVALID_PARAMS", // a per-room store without liveID
            """{"api":"sendTextMessage","params":{"liveID":"bridge-live"}}""" to "INVALID_PARAMS", // text is not nullable
        )) {
            val answer = callAPI(request)
            // The request text is the assertion message, so a failure shows which case broke.
            assertEquals(request, -1 to message, answer.getInt("code") to answer.getString("message"))
            assertEquals(request, JSONObject.NULL, answer.get("data"))
        }
        assertEquals(0, callAPI("""{"api":"reset","params":{"store":"AudioEffectStore"}}""").getInt("code"))
    }

    @Test
    fun aLeftOutNullableParameterReachesTheStoreAsNull() {
        callAPI("login", mapOf("userID" to "bridge-user", "userSig" to "sig"))
        val key = HybridListenerKey("state", "BarrageStore", "messageList", "bridge-live-2").toJson()
        listen(key)
        // extensionInfo is left out. The bridge must pass null for that nullable parameter, unlike
        // the missing non-nullable text above, which is refused.
        assertEquals(0, callAPI("""{"api":"sendTextMessage","params":{"liveID":"bridge-live-2","text":"hi"}}""").getInt("code"))
        assertEquals("hi", JSONArray(states(key).last()).getJSONObject(0).getString("textContent"))
    }

    @Test
    fun anIsStateKeySendsTheValueAndEachChange() {
        // Closing first makes the first value sent false, whatever an earlier test left open.
        callAPI("closeLocalCamera", emptyMap()) // the device store outlives a test
        // The liveID is null for a store that is not kept per room. A boolean state arrives as the
        // text false or true.
        val key = HybridListenerKey("state", "DeviceStore", "isCameraOpened", null).toJson()
        listen(key)
        callAPI("openLocalCamera", mapOf("isFront" to true))
        assertEquals(listOf("false", "true"), states(key))
    }

    @Test
    fun createLiveTakesItsLayoutFromTheTemplateFieldsJsSends() {
        callAPI("login", mapOf("userID" to "bridge-user", "userSig" to "sig"))
        // JS sends seatLayoutTemplateID and maxSeatCount inside liveInfo. The answer's
        // seatTemplate must carry them back as layoutTemplateID 600 and seatCount 4, and the seat
        // list then has 4 seats.
        val live = callAPI("""{"api":"createLive","params":{"liveInfo":{"liveID":"live-B","seatLayoutTemplateID":600,"maxSeatCount":4}}}""")
        val template = live.getJSONObject("data").getJSONObject("seatTemplate")
        assertEquals(600 to 4, template.getInt("layoutTemplateID") to template.getInt("seatCount"))
        val key = HybridListenerKey("state", "LiveSeatStore", "seatList", "live-B").toJson()
        listen(key)
        assertEquals(4, JSONArray(states(key).last()).length())
    }

    @Test
    fun textsGiftsAndLikesThatOtherUsersSendToTheRoomReachItsStores() {
        callAPI("login", mapOf("userID" to "room-host", "userSig" to "sig"))
        callAPI("createLive", mapOf("liveInfo" to mapOf("liveID" to "room-other-live")))
        callAPI("leaveLive", emptyMap()) // its owner stays in its IM group
        callAPI("createLive", mapOf("liveInfo" to mapOf("liveID" to "live-A")))
        val keys = listOf(
            HybridListenerKey("state", "BarrageStore", "messageList", "live-A"),
            HybridListenerKey("listener", "GiftStore", "onReceiveGift", "live-A"),
            HybridListenerKey("state", "LikeStore", "totalLikeCount", "live-A"),
        ).map { it.toJson() }
        keys.forEach(::listen)
        val im = V2TIMManager.getMessageManager()
        // Each kind of message goes to live-A, to another group and to no group. Only the live-A
        // copies may reach the live-A stores.
        for (groupID in listOf("live-A", "room-other-live", null)) {
            im.deliverMessage(im.createTextMessage("hi"), "guest-9", groupID, false)
            // Gifts and likes arrive as custom messages, told apart by their second argument, gift
            // or like.
            im.deliverMessage(im.createCustomMessage("""{"giftID":"rose","count":2}""".toByteArray(), "gift", ByteArray(0)), "guest-9", groupID, false)
            im.deliverMessage(im.createCustomMessage("5".toByteArray(), "like", ByteArray(0)), "guest-9", groupID, false)
        }
        // Delivery is posted to the main looper. Idling runs it before the events are read.
        shadowOf(getMainLooper()).idle()

        // The results come in the same order as keys: texts, gifts, then likes.
        val (texts, gifts, likes) = keys.map(::states)
        val text = JSONArray(texts.last()).let { assertEquals(1, it.length()); it.getJSONObject(0) }
        assertEquals("hi" to "guest-9", text.getString("textContent") to text.getJSONObject("sender").getString("userID"))
        // single() fails if the gifts from the other group or from no group also reached live-A.
        val gift = JSONObject(gifts.single())
        assertEquals(listOf("rose", 2, "guest-9"), listOf(gift.getJSONObject("gift").getString("giftID"), gift.getInt("count"), gift.getJSONObject("sender").getString("userID")))
        // The total like count starts at 0 and becomes 5 from the one live-A like. The likes sent
        // to the other targets add nothing.
        assertEquals(listOf("0", "5"), likes)
    }
}
