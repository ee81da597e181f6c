/*
 * Tracks, per observation key, whether the logged-in user is receiving the live host's media in
 * one room, by turning TRTC listener callbacks and login and live-state flows into snapshot maps.
 * subscribe checks the scope and starts a Collector. The Collector moves each callback onto the
 * main looper and drops it if the scope no longer matches or its epoch has moved on. It then
 * compares a digest of the new snapshot with the previous one. On a change, notify gets only the
 * key, generation and sequence, so the receiver calls read with that generation to fetch the full
 * state.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStatus
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Holds one collector per observation key; all of them share the notify callback, which receives
 * change signals rather than snapshots.
 */
class LiveMediaObservations(private val notify: (Map<String, Any?>) -> Unit) {
    private val collectors = mutableMapOf<String, Collector>()
    private var invalidated = false

    fun subscribe(scope: Map<String, String>): Map<String, Any?> {
        // After invalidate, every subscribe throws IllegalArgumentException.
        require(!invalidated)
        listOf("observationKey", "accountId", "providerUserId", "providerRoomId", "sessionId", "mediaMode", "hostProviderUserId").forEach {
            require(!scope[it].isNullOrBlank())
        }
        require(scope["mediaMode"] in listOf("video", "voice"))
        require(LoginStore.shared.loginState.loginStatus.value == LoginStatus.LOGINED)
        // The scope must name the account logged in right now, so a subscription for another user
        // is refused here rather than retiring later.
        require(LoginStore.shared.loginState.loginUserInfo.value?.userID == scope["providerUserId"])
        val key = scope.getValue("observationKey")
        // A key can be reused only after remove or invalidate has dropped the earlier collector; a
        // duplicate throws.
        require(key !in collectors)
        val collector = Collector(scope.toMap(), notify)
        collectors[key] = collector
        collector.start()
        // The returned snapshot carries the new generation, which callers must pass to read and
        // remove.
        return collector.snapshot()
    }

    fun read(key: String, generation: String): Map<String, Any?> {
        val collector = collectors[key]
        // If the key was removed and subscribed again, the old generation throws here instead of
        // returning the newer collector's data.
        require(collector != null && collector.generation == generation)
        return collector.snapshot()
    }

    fun remove(key: String, generation: String) {
        val collector = collectors[key] ?: return
        // An unknown key or a stale generation is ignored without error, so a late remove cannot
        // tear down a newer collector under the same key.
        if (collector.generation != generation) return
        collectors.remove(key)
        collector.dispose()
    }

    fun invalidate() {
        invalidated = true
        // The values are copied before disposing so the map is not iterated while it is cleared.
        collectors.values.toList().forEach { it.dispose() }
        collectors.clear()
    }

    private class Collector(
        val scope: Map<String, String>,
        val notify: (Map<String, Any?>) -> Unit,
    ) : TRTCCloudListener() {
        /**
         * Identifies this collector instance; read, remove and every notification are matched
         * against it.
         */
        val generation = UUID.randomUUID().toString()
        private val handler = Handler(Looper.getMainLooper())
        private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        private val engine = TUIRoomEngine.sharedInstance()
        private val cloud = engine.trtcCloud
        private val evidence = LiveMediaEvidence()
        private var sequence = 0L
        private var connectionRecoverySequence = 0L
        private var videoFrameSequence = 0L
        /**
         * The value -1 means no first frame has been counted yet, so videoFrameSequence reports 0
         * until one arrives.
         */
        private var lastFrameContinuity = -1L
        @Volatile
        private var retired = false
        // Bumped on every interruption so callbacks queued before it are dropped.
        @Volatile
        private var epoch = 0L
        private var connection = "unknown"
        private var lastState = ""
        @Volatile
        private var disposed = false
        private var bound = false
        val host get() = scope.getValue("hostProviderUserId")
        /**
         * True when the subscriber is the host; in that mode every remote-media callback is
         * ignored and only connection recovery is counted.
         */
        private val observesHostConnection get() = scope["providerUserId"] == host

        fun start() {
            cloud.addListener(this)
            // Each flow retires the collector on a mismatch, then revalidates and emits, so login
            // or live changes show up without waiting for a TRTC callback.
            coroutineScope.launch { LiveListStore.shared().liveState.currentLive.collect { if (it.liveID != scope["providerRoomId"] || it.liveOwner.userID != host) invalidateBoundScope(); validate(); emitIfChanged() } }
            coroutineScope.launch { LoginStore.shared.loginState.loginStatus.collect { if (it != LoginStatus.LOGINED) invalidateBoundScope(); validate(); emitIfChanged() } }
            coroutineScope.launch { LoginStore.shared.loginState.loginUserInfo.collect { if (it?.userID != scope["providerUserId"]) invalidateBoundScope(); validate(); emitIfChanged() } }
            // Starts the one-second re-check, so time-based changes in evidence.playing are
            // reported even when no callbacks arrive.
            handler.postDelayed(watchdog, 1000)
        }

        private fun identityMatches(): Boolean {
            val currentLoginState = LoginStore.shared.loginState
            val live = LiveListStore.shared().liveState.currentLive.value
            // Also checks that the shared engine still returns the same TRTCCloud instance that
            // this listener was added to.
            return !disposed && !retired && TUIRoomEngine.sharedInstance().trtcCloud === cloud && currentLoginState.loginStatus.value == LoginStatus.LOGINED && currentLoginState.loginUserInfo.value?.userID == scope["providerUserId"] && live.liveID == scope["providerRoomId"] && live.liveOwner.userID == host
        }

        fun validate(): Boolean {
            if (!identityMatches()) {
                invalidateBoundScope()
                return false
            }
            // Binding happens on the first successful match; until then, mismatches do not retire
            // the collector.
            bound = true
            return true
        }

        fun invalidateBoundScope() {
            // Before binding, a mismatch is tolerated because the live state may not yet point at
            // the room. After binding, one mismatch retires the collector for good, since
            // identityMatches then fails on every later check.
            if (!bound || retired) return
            retired = true
            epoch += 1
            evidence.clear("scope-mismatch")
            connection = "unknown"
        }

        private fun submit(action: () -> Unit) {
            if (!identityMatches()) return
            // The epoch is captured on the callback thread. An interruption handled on the main
            // thread before this post runs makes the action stale, and it is dropped.
            val expected = epoch
            handler.post {
                if (disposed || retired || expected != epoch || !validate()) return@post
                action()
                emitIfChanged()
            }
        }

        override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
            if (!observesHostConnection && userId == host && streamType == 0) submit {
                evidence.firstVideo(); videoFrameSequence += 1; lastFrameContinuity = evidence.continuity
            }
        }

        override fun onFirstAudioFrame(userId: String?) {
            if (!observesHostConnection && userId == host) submit { evidence.firstAudio() }
        }

        override fun onRemoteVideoStatusUpdated(userId: String?, streamType: Int, status: Int, reason: Int, extraInfo: Bundle?) {
            if (!observesHostConnection && userId == host && streamType == 0) submit {
                // The bump happens inside the action, so this update still applies, but callbacks
                // queued behind it with the old epoch are discarded.
                if (status != 1) epoch += 1
                evidence.status(status)
            }
        }

        override fun onStatistics(statistics: TRTCStatistics?) {
            if (observesHostConnection) return
            // Only a host entry with a positive frame rate and bitrate counts as evidence;
            // otherwise nothing is posted.
            statistics?.remoteArray?.firstOrNull { it.userId == host && it.streamType == 0 && it.frameRate > 0 && it.videoBitrate > 0 } ?: return
            // The time is taken before posting, so the evidence records when the statistics
            // arrived rather than when the main thread ran.
            val now = SystemClock.elapsedRealtime()
            submit {
                evidence.stats(now)
                connection = "connected"
            }
        }

        override fun onConnectionLost() = submit {
            if (!observesHostConnection) {
                epoch += 1
                evidence.interrupt()
                evidence.reason = "connection-lost"
            }
            connection = "lost"
        }

        override fun onConnectionRecovery() = submit {
            if (observesHostConnection) {
                // A repeated recovery while already connected does not increase the count, so one
                // outage adds 1 at most.
                if (connection == "connected") return@submit
                connection = "connected"
                connectionRecoverySequence += 1
                return@submit
            }
            // A viewer stays "reconnecting" until fresh qualifying statistics set "connected"
            // again.
            connection = "reconnecting"
        }

        override fun onExitRoom(reason: Int) {
            // This goes around submit, whose identity check could reject the post, so leaving the
            // room always retires the collector unless it is already disposed.
            handler.post {
                if (disposed) return@post
                retired = true; epoch += 1; evidence.clear("stopped"); connection = "lost"; emitIfChanged()
            }
        }

        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
            if (!observesHostConnection && userId == host) submit { epoch += 1; evidence.clear("stopped") }
        }

        override fun onError(code: Int, message: String?, extraInfo: Bundle?) = submit {
            if (!observesHostConnection) {
                epoch += 1
                evidence.clear("connection-lost")
            }
            connection = "lost"
        }

        private val watchdog: Runnable = object : Runnable {
            override fun run() {
                if (disposed) return
                // Emits only if the digest changed, so an idle tick sends no notification.
                emitIfChanged()
                handler.postDelayed(this, 1000)
            }
        }

        fun snapshot(): Map<String, Any?> {
            // validate can bind or retire the collector, so even read and the watchdog can change
            // state here.
            val valid = validate()
            val now = SystemClock.elapsedRealtime()
            val receiving = !observesHostConnection && evidence.playing(now) && valid && scope["mediaMode"] == "video" && connection == "connected"
            val mediaReceiving = !observesHostConnection && valid && evidence.firstRemoteVideoRendered && evidence.lastStatistics >= 0
            val reason = when {
                !valid -> "scope-mismatch"
                receiving -> "healthy"
                scope["mediaMode"] == "voice" -> "output-unknown"
                else -> evidence.reason
            }
            // The sequence goes up on every snapshot, including those from read and emitIfChanged,
            // so it orders snapshots but does not count changes.
            sequence += 1
            val video = when {
                receiving -> "playing"
                evidence.videoStatus == 0 -> "stopped"
                evidence.videoStatus == 2 -> "loading"
                else -> "unknown"
            }
            val snapshot = mutableMapOf<String, Any?>(
                "scope" to scope,
                "nativeGeneration" to generation,
                "sequence" to sequence,
                "observedAtMonotonicMs" to now,
                "evidenceAgeMs" to if (evidence.lastStatistics >= 0) now - evidence.lastStatistics else -1L,
                "continuityKey" to "$generation:${evidence.continuity}",
                "transport" to if (mediaReceiving) "trtc" else "unknown",
                "source" to if (mediaReceiving) mapOf("kind" to "user", "userId" to host, "streamType" to 0) else mapOf("kind" to "unknown"),
                "video" to video,
                "audio" to "unknown",
                "firstRemoteVideoRendered" to evidence.firstRemoteVideoRendered,
                "firstRemoteAudioPlayed" to evidence.firstRemoteAudioPlayed,
                "connection" to connection,
                "audioOutput" to "unknown",
                "reason" to reason,
            )
            if (observesHostConnection) {
                snapshot["connectionRecoverySequence"] = connectionRecoverySequence
            } else {
                // A frame count is reported only while the evidence continuity equals the one
                // recorded at the last first frame; otherwise it is 0.
                snapshot["videoFrameSequence"] = if (lastFrameContinuity == evidence.continuity) videoFrameSequence else 0L
            }
            return snapshot
        }

        fun emitIfChanged() {
            val snapshot = snapshot()
            // Sequence and timestamps are left out, so the one-second watchdog notifies only on
            // real state changes. A key missing in this mode becomes the text "null".
            val state = listOf("video", "audio", "reason", "continuityKey", "connection", "transport", "connectionRecoverySequence", "videoFrameSequence").joinToString(":") {
                snapshot[it].toString()
            }
            if (state == lastState || disposed) return
            lastState = state
            // The sequence sent here is the one of the snapshot just built; a later read returns a
            // higher one.
            notify(mapOf("observationKey" to scope.getValue("observationKey"), "nativeGeneration" to generation, "sequence" to sequence))
        }

        fun dispose() {
            if (disposed) return
            disposed = true
            // Bumping the epoch makes any post already dequeued fail its check, and the next line
            // removes queued submits and the watchdog.
            epoch += 1
            handler.removeCallbacksAndMessages(null)
            coroutineScope.cancel()
            cloud.removeListener(this)
            evidence.clear("removed")
        }
    }
}
