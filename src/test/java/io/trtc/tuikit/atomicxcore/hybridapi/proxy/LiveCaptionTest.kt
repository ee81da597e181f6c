/*
 * Tests the live caption transcriber through HybridBridgeProxy: starting a robot, passing its
 * transcribed messages out as TencentLiveCaptionEvent payloads, and stopping it. A task journal is
 * kept in shared preferences and survives a react host reload. Each start carries an ownership
 * record of account, room, session, generation, sequences, epochs and deadline. Events carry a
 * running eventSequence and the nativeGeneration. Unanswered stops are retried on timed windows, a
 * watchdog ends expired leases, and an unreadable journal refuses starts and reads. Each test
 * enters caption-room first, and afterwards the server answers again, the room is left and the
 * host destroyed.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import android.content.Context
import android.os.Looper.getMainLooper
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.tencent.liteav.transcriber.AITranscriberManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each test names its own robots: the transcription server (a static stand-in) outlives a test. */
@RunWith(RobolectricTestRunner::class)
class LiveCaptionTest {
    /**
     * Getters rather than stored values, so each use reaches the current shared instance and
     * looper.
     */
    private val trtc get() = TRTCCloud.sharedInstance(null)
    private val server get() = trtc.aiTranscriberManager
    private val looper get() = shadowOf(getMainLooper())
    /**
     * Sequence 1 and a robotDeadline of 0 are the starting values. The demand test later sends
     * sequence 2, which counts as newer.
     */
    private val ownership = mapOf(
        "accountId" to "account", "roomId" to "caption-room", "sessionId" to "session", "mediaOwnerId" to "owner",
        "nativeGeneration" to "gen-1", "requestSequence" to 1, "policyEpoch" to 1, "collectorEpoch" to 1,
        "collectorRequestSequence" to 1, "robotDeadline" to 0, "captionRequired" to true,
    )

    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        trtc.enterRoom(TRTCCloudDef.TRTCParams().apply { strRoomId = "caption-room" }, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
    }

    @After
    fun destroy() {
        server.setAnswering(true)
        trtc.exitRoom()
        reactHost.destroy()
    }

    private fun proxy(function: String, vararg args: Any) = reactHost.call("HybridBridgeProxy.$function", JSONArray(args.toList())).await()

    /**
     * Starts a robot for one speaker, with source language zh and translation into en, under the
     * shared ownership record.
     */
    private fun start(robotId: String, speaker: String = "speaker") = proxy("startLiveCaptionTranscriber", JSONObject(mapOf(
        "robotId" to robotId, "sourceLanguage" to "zh", "userIds" to listOf(speaker), "translationLanguages" to listOf("en"), "ownership" to ownership,
    )).toString())

    /**
     * The journal comes back as a JSON array string. It is keyed here by robotId, so a robot
     * missing from it fails getValue.
     */
    private fun journal() = JSONArray(proxy("readLiveCaptionTaskJournal").result as String)
        .let { tasks -> (0 until tasks.length()).map { tasks.getJSONObject(it) }.associateBy { it.getString("robotId") } }

    private fun phase(robotId: String) = journal().getValue(robotId).getString("phase")

    /**
     * Each event body holds its payload as a JSON string.
     */
    private fun events() = reactHost.events.filter { it.name == "TencentLiveCaptionEvent" }.map { JSONObject((it.body as Map<*, *>)["payload"] as String) }

    /**
     * A logout sent as a raw call and not awaited, so the test can check when it settles.
     */
    private fun exit() = reactHost.call("HybridBridgeProxy.callAPI", JSONArray(listOf("""{"api":"logout","params":{}}""")))

    @Test
    fun aStartedRobotRunsSendsItsCaptionsAndIsReleasedByItsStop() {
        start("job-robot")
        assertEquals("running", phase("job-robot"))
        // The server hands this message to the robot, and it goes out on the looper as a message
        // event.
        server.transcribe("job-robot", AITranscriberManager.TranscriberMessage().apply {
            speakerUserId = "speaker"; sourceText = "你好"; timestamp = System.currentTimeMillis()
        })
        looper.idle()
        proxy("stopLiveCaptionTranscriber", "job-robot")

        val events = events()
        assertEquals(listOf("started", "message", "stopped"), events.map { it.getString("type") })
        // The start, the message and the stop are numbered 1, 2 and 3, all under generation gen-1.
        assertEquals(listOf(1, 2, 3), events.map { it.getInt("eventSequence") })
        assertEquals(listOf("gen-1"), events.map { it.getString("nativeGeneration") }.distinct())
        assertEquals("你好", events[1].getString("sourceText"))
        assertEquals("account", journal().getValue("job-robot").getString("accountId"))
        assertEquals("released", phase("job-robot"))
        // The journal is also kept under the key tasks in this preferences file, so it holds the
        // released phase too.
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("shunshun-caption-tasks-v1", Context.MODE_PRIVATE)
        assertEquals("released", JSONObject(stored.getString("tasks", "")!!).getJSONObject("job-robot").getString("phase"))
    }

    @Test
    fun theFenceBlocksASecondRobotForTheSpeakerAndAReloadKeepsTheFenceAndTheEventSequence() {
        start("first-robot")
        // A second robot for the same speaker in the same room is refused while the first still
        // holds it.
        start("rival-robot")
        reactHost.destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The reloaded robot's native state is unknown: it still fences its speaker in its room.
        assertEquals("cleanup_unknown", phase("first-robot"))
        start("second-rival-robot")
        start("guest-robot", speaker = "guest")

        // The first robot's start is numbered 1 and the guest's start after the reload is numbered
        // 2, so the reload did not restart the count.
        val (started, blocked, blockedAgain, guest) = events()
        assertEquals(1, started.getInt("eventSequence"))
        for (refused in listOf(blocked, blockedAgain)) assertEquals(-1, refused.getInt("code"))
        // The refused rivals never enter the journal. Only the first robot and the guest do.
        assertEquals(listOf("first-robot", "guest-robot"), journal().keys.sorted())
        assertEquals("started", guest.getString("type"))
        assertEquals(2, guest.getInt("eventSequence"))
    }

    @Test
    fun aReloadedBridgesOldModuleNoLongerRetriesItsStops() {
        start("orphan-robot")
        // While the server does not answer, the stop stays pending in the old module.
        server.setAnswering(false)
        proxy("stopLiveCaptionTranscriber", "orphan-robot")
        server.setAnswering(true)
        reactHost.destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The old module's watchdog would retry the stop after 7 s and write its view of the robot to the journal.
        looper.idleFor(Duration.ofSeconds(8))
        // The entry still shows cleanup_unknown, so nothing wrote to it after the reload.
        assertEquals("cleanup_unknown", phase("orphan-robot"))
    }

    @Test
    fun aDemandUpdateNeedsANewerSequenceIsClampedAndTheWatchdogStopsItsExpiredLease() {
        start("lease-robot")
        // The bridge's monotonic clock, in milliseconds. The deadlines below are computed against
        // it.
        val now = proxy("getLiveCaptionMonotonicTime").result as Double
        // Both updates use sequence 2. The first asks for now + 60 s and is clamped to now + 15 s.
        // The second, now + 1 s, is not newer and is ignored, so the deadline stays at now +
        // 15,000.
        for ((sequence, deadline) in listOf(2 to now + 60_000, 2 to now + 1_000)) {
            val demand = ownership + mapOf("robotId" to "lease-robot", "requestSequence" to sequence, "robotDeadline" to deadline, "captionRequired" to false)
            proxy("updateLiveCaptionTaskDemand", JSONObject(demand).toString())
        }
        assertEquals(now + 15_000, journal().getValue("lease-robot").getDouble("robotDeadline"), 0.0)
        // At 14 s the lease still holds. At 15 s the watchdog stops the robot and it is released.
        looper.idleFor(Duration.ofSeconds(14))
        assertEquals("running", phase("lease-robot"))
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("released", phase("lease-robot"))
    }

    @Test
    fun anUnansweredStopClimbsTheRetryWindowsToCleanupUnknownAndRecoverReleasesIt() {
        start("lost-robot")
        server.setAnswering(false)
        proxy("stopLiveCaptionTranscriber", "lost-robot")
        // Stops at 0, 7, 12 and 22 s (windows 7, 5, 10 and 5 s), then cleanup_unknown at 27 s.
        for ((seconds, attempts) in listOf(6 to 1, 1 to 2, 4 to 2, 1 to 3, 9 to 3, 1 to 4, 4 to 4)) {
            looper.idleFor(Duration.ofSeconds(seconds.toLong()))
            assertEquals(attempts, journal().getValue("lost-robot").getInt("stopAttempts"))
        }
        // At 36 s the robot is past the 27 s limit.
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals("cleanup_unknown", phase("lost-robot"))

        server.setAnswering(true)
        val identity = mapOf("robotId" to "lost-robot", "accountId" to "account", "roomId" to "caption-room", "sessionId" to "session")
        // With the server answering again, recovery by robot, account, room and session ends in
        // released. The expected events are a cleanup, then a start and a stop.
        proxy("recoverLiveCaptionTask", JSONObject(identity).toString())
        assertEquals(listOf("started", "cleanup", "started", "stopped"), events().map { it.getString("type") })
        assertEquals("released", phase("lost-robot"))
    }

    @Test
    fun anExitCallAnswersOnceItsRobotsAreReleasedOrAfterFiveSeconds() {
        start("exit-robot")
        val exit = exit()
        // The robot releases at once, so the logout settles within 50 ms.
        looper.idleFor(Duration.ofMillis(50))
        assertTrue(exit.isSettled)
        assertEquals("released", phase("exit-robot"))

        start("stuck-robot", speaker = "stuck")
        server.setAnswering(false)
        val stuck = exit()
        // With the server silent, the logout is still open at 4,950 ms and settles at 5,000 ms.
        // The journal then marks the robot exitTimedOut.
        looper.idleFor(Duration.ofMillis(4_950))
        assertFalse(stuck.isSettled)
        looper.idleFor(Duration.ofMillis(50))
        assertTrue(stuck.isSettled)
        assertTrue(journal().getValue("stuck-robot").getBoolean("exitTimedOut"))
    }

    @Test
    fun aCorruptJournalRefusesStartsAndReads() {
        // commit writes at once, so the next start already meets the broken journal.
        RuntimeEnvironment.getApplication().getSharedPreferences("shunshun-caption-tasks-v1", Context.MODE_PRIVATE)
            .edit().putString("tasks", "{broken").commit()
        start("refused-robot")
        // The refused start sends one event with code -2, and reading the journal is rejected with
        // CAPTION_JOURNAL.
        assertEquals(-2, events().single().getInt("code"))
        assertEquals("CAPTION_JOURNAL", reactHost.call("HybridBridgeProxy.readLiveCaptionTaskJournal").await().errorCode)
    }
}
