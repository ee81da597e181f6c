/*
 * Tests live media observations. An observer subscribes with a scope of key, account, provider
 * user, room, session, media mode and host, gets back a nativeGeneration, and reads snapshots by
 * key and generation. Snapshots give video, connection and reason values built from TRTC
 * first-frame, status and statistics callbacks. Those callbacks run on the main looper, which is
 * why the tests idle it. A subscribe is refused unless the provider user is the logged-in one and
 * every scope field is present, each key is taken once, and an invalidated module refuses all
 * subscribes. LiveMediaEvidence is also tested alone.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import android.os.Looper.getMainLooper
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.facebook.react.ReactHost
import com.tencent.trtc.TRTCCloud
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.callAPI
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveMediaObservationsTest {
    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun destroy() = reactHost.destroy()

    private fun login(user: String) = callAPI("login", mapOf("userID" to user, "userSig" to "sig"))

    /** The host logs in, creates the live and opens the camera. */
    private fun startLive(host: String, liveID: String) {
        login(host)
        callAPI("createLive", mapOf("liveInfo" to mapOf("liveID" to liveID)))
        callAPI("openLocalCamera", mapOf("isFront" to true))
    }

    /**
     * The accountId is built from the user, so each user's scope names its own account.
     */
    private fun scope(key: String, user: String, liveID: String, host: String) = mapOf(
        "observationKey" to key, "accountId" to "account-$user", "providerUserId" to user, "providerRoomId" to liveID,
        "sessionId" to "session-1", "mediaMode" to "video", "hostProviderUserId" to host,
    )

    private fun subscribe(scope: Map<String, String>) =
        reactHost.call("HybridBridgeProxy.subscribeLiveMediaObservation", JSONArray(listOf(JSONObject(scope).toString()))).await()

    private fun read(key: String, generation: String) =
        reactHost.call("HybridBridgeProxy.readLiveMediaObservation", JSONArray(listOf(key, generation))).await()

    /**
     * A successful call's result is the snapshot as a JSON string.
     */
    private fun ReactHost.Call.snapshot() = JSONObject(result as String)

    /**
     * One error code serves every refusal below, whether of a subscribe or a read.
     */
    private val unavailable = "MEDIA_OBSERVATION_UNAVAILABLE"

    @Test
    fun anAudienceSeesTheHostsVideoPlayingUntilTheObservationIsRemoved() {
        startLive("media-host", "media-live")
        login("media-viewer")
        callAPI("joinLive", mapOf("liveID" to "media-live"))
        val generation = subscribe(scope("watch", "media-viewer", "media-live", "media-host")).snapshot().getString("nativeGeneration")

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)) // first frames, status 1, then statistics
        val seen = read("watch", generation).snapshot()
        assertEquals(listOf("playing", "connected", "healthy"), listOf("video", "connection", "reason").map { seen.getString(it) })
        assertEquals("media-host", seen.getJSONObject("source").getString("userId"))
        // The last invalidation event names this key and generation.
        val notice = reactHost.events.last { it.name == "TencentLiveMediaObservationInvalidated" }.body as Map<*, *>
        assertEquals(listOf("watch", generation), listOf(notice["observationKey"], notice["nativeGeneration"]))

        val cloud = TRTCCloud.sharedInstance(null)
        // Dropping the connection makes the snapshot unknown, lost and connection-lost. After the
        // restore, the next statistics turn it back to playing and connected.
        cloud.dropConnection()
        shadowOf(getMainLooper()).idle()
        val lost = read("watch", generation).snapshot()
        assertEquals(listOf("unknown", "lost", "connection-lost"), listOf("video", "connection", "reason").map { lost.getString(it) })
        cloud.restoreConnection()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)) // the next statistics
        val again = read("watch", generation).snapshot()
        assertEquals(listOf("playing", "connected"), listOf("video", "connection").map { again.getString(it) })

        reactHost.call("HybridBridgeProxy.removeLiveMediaObservation", JSONArray(listOf("watch", generation))).await()
        // Once the observation is removed, reads by its key and generation are refused.
        assertEquals(unavailable, read("watch", generation).errorCode)
    }

    @Test
    fun subscribeNeedsTheLoggedInProviderUserEveryKeyAndANewKeyAndEndsWithInvalidate() {
        // Logging out first means no user is logged in for the first subscribe.
        callAPI("logout", emptyMap())
        val rules = scope("rules", "rules-user", "rules-live", "rules-host")
        assertEquals(unavailable, subscribe(rules).errorCode)
        login("rules-user")
        // A provider user other than the logged-in one is refused, and so is a scope missing any
        // field, here sessionId.
        assertEquals(unavailable, subscribe(rules + ("providerUserId" to "someone-else")).errorCode)
        assertEquals(unavailable, subscribe(rules - "sessionId").errorCode)
        val generation = subscribe(rules).snapshot().getString("nativeGeneration")
        // The same key cannot be subscribed twice, and a read must give the current generation.
        assertEquals(unavailable, subscribe(rules).errorCode)
        assertEquals(unavailable, read("rules", "stale-generation").errorCode)
        assertEquals(generation, read("rules", generation).snapshot().getString("nativeGeneration"))

        // After the module is invalidated, even a fresh key is refused.
        reactHost.nativeModule("HybridBridgeProxy")!!.invalidate()
        assertEquals(unavailable, subscribe(rules + ("observationKey" to "after")).errorCode)
    }

    @Test
    fun theScopeIsRetiredForGoodWhenTheCurrentLiveChanges() {
        startLive("switch-host", "other-live")
        // The host creates two lives and publishes in switch-live. The viewer subscribes while
        // watching there.
        startLive("switch-host", "switch-live") // the host publishes here, so a revived scope would turn healthy
        login("switch-viewer")
        callAPI("joinLive", mapOf("liveID" to "switch-live"))
        val generation = subscribe(scope("switch", "switch-viewer", "switch-live", "switch-host")).snapshot().getString("nativeGeneration")
        // Moving to other-live and then back to switch-live both give scope-mismatch, so the scope
        // is not revived by a return.
        for (liveID in listOf("other-live", "switch-live")) {
            callAPI("joinLive", mapOf("liveID" to liveID))
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals("scope-mismatch", read("switch", generation).snapshot().getString("reason"))
        }
    }

    @Test
    fun theHostCountsConnectionRecoveries() {
        startLive("recovering-host", "recovering-live")
        val generation = subscribe(scope("host", "recovering-host", "recovering-live", "recovering-host")).snapshot().getString("nativeGeneration")
        val cloud = TRTCCloud.sharedInstance(null)
        // Two drops, each followed by a restore, give connectionRecoverySequence 2 and end
        // connected.
        repeat(2) {
            cloud.dropConnection()
            cloud.restoreConnection()
        }
        shadowOf(getMainLooper()).idle()
        val seen = read("host", generation).snapshot()
        assertEquals(2, seen.getInt("connectionRecoverySequence"))
        assertEquals("connected", seen.getString("connection"))
    }

    @Test
    fun evidenceOlderThanSixSecondsIsNotPlaying() {
        // First video, status 1 and statistics at 1,000 ms. At 7,000 the evidence is 6,000 ms old
        // and still playing. At 7,001 it is too old, and the reason becomes stale.
        val evidence = LiveMediaEvidence().apply { firstVideo(); status(1); stats(1_000) }
        assertTrue(evidence.playing(7_000))
        assertFalse(evidence.playing(7_001))
        assertEquals("stale", evidence.reason)
    }
}
