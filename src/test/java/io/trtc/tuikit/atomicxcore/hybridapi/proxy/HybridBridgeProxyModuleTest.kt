/*
 * Checks three HybridBridgeProxy behaviours beyond plain store calls. First, createLive with seat
 * layout template 70 makes a voice room whose seat count and live ID are checked. Second,
 * muteRemoteAudio reaches the shared TRTCCloud. Third, lost-session events go to the
 * live.login.events key only while it is listened to. Each test sets up MainActivity first and
 * destroys the react host after.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import android.os.Looper.getMainLooper
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.trtc.TRTCCloud
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.callAPI
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HybridBridgeProxyModuleTest {
    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun destroy() = reactHost.destroy()

    /**
     * Builds createLive params with the template ID and seat count inside liveInfo, where JS puts
     * them.
     */
    private fun liveInfo(liveID: String, template: Int, seats: Int) =
        mapOf("liveInfo" to mapOf("liveID" to liveID, "seatLayoutTemplateID" to template, "maxSeatCount" to seats))

    @Test
    fun createLiveWithTemplate70MakesATenSeatAudioSalon() {
        callAPI("login", mapOf("userID" to "voice-host", "userSig" to "sig"))
        // Template 70 with 10 seats succeeds. The answer carries the liveID and a seatCount of 10,
        // and LiveListStore's current live becomes voice-live.
        val created = callAPI("createLive", liveInfo("voice-live", 70, 10))
        assertEquals(0, created.getInt("code"))
        assertEquals("voice-live", created.getJSONObject("data").getString("liveID"))
        assertEquals(10, created.getJSONObject("data").getJSONObject("seatTemplate").getInt("seatCount"))
        assertEquals("voice-live", LiveListStore.shared().liveState.currentLive.value.liveID)

        // Under template 70, 8 seats or a blank live ID are both refused with
        // INVALID_VOICE_CONFIG.
        for (refused in listOf(liveInfo("voice-live-2", 70, 8), liveInfo(" ", 70, 10))) {
            assertEquals("INVALID_VOICE_CONFIG", callAPI("createLive", refused).getString("message"))
        }
        // Another template goes to the bridge, which takes any seat count.
        assertEquals(0, callAPI("createLive", liveInfo("video-live", 1, 8)).getInt("code"))
    }

    @Test
    fun muteRemoteAudioMutesThatUserOnTrtc() {
        assertEquals(0, callAPI("muteRemoteAudio", mapOf("userID" to "remote-user", "muted" to true)).getInt("code"))
        // The mute must reach the shared TRTCCloud for that user ID.
        assertTrue(TRTCCloud.sharedInstance(null).isRemoteAudioMuted("remote-user"))

        // A blank user ID, or a muted value that is not a boolean, gives
        // INVALID_REMOTE_AUDIO_REQUEST.
        for (refused in listOf(mapOf("userID" to " ", "muted" to true), mapOf("userID" to "remote-user", "muted" to "yes"))) {
            assertEquals("INVALID_REMOTE_AUDIO_REQUEST", callAPI("muteRemoteAudio", refused).getString("message"))
        }
    }

    @Test
    fun loginEventsAreSentWhileListenedTo() {
        // The constants tell JS that login events are sent.
        assertEquals(true, (reactHost.call("HybridBridgeProxy.getConstants").result as Map<*, *>)["liveLoginEventsSupported"])
        fun loginEvents() = reactHost.events.filter { it.name == "live.login.events" }.map { (it.body as Map<*, *>)["type"] }
        reactHost.call("HybridBridgeProxy.addEventListener", JSONArray(listOf("live.login.events"))).await()
        callAPI("login", mapOf("userID" to "session-user", "userSig" to "sig"))
        // The kick and, after a new login, the expiry each lead to one event. The events are
        // posted to the main looper, which the idle below runs.
        V2TIMManager.getInstance().kickOffline("session-user")
        callAPI("login", mapOf("userID" to "session-user", "userSig" to "sig"))
        V2TIMManager.getInstance().expireUserSig("session-user")
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("kickedOffline", "loginExpired"), loginEvents())

        reactHost.call("HybridBridgeProxy.removeEventListener", JSONArray(listOf("live.login.events"))).await()
        callAPI("login", mapOf("userID" to "session-user", "userSig" to "sig"))
        V2TIMManager.getInstance().kickOffline("session-user")
        shadowOf(getMainLooper()).idle()
        // After the listener is removed, a further kick adds nothing, so the count stays at 2.
        assertEquals(2, loginEvents().size)
    }
}
