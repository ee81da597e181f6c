/*
 * Acts as the React Native native module that routes JSON API calls from JS to native live,
 * communication and caption services, and pushes native events back to JS. callAPI offers each
 * request in turn to the communication, voice-room-create and remote-audio adapters, then falls
 * through to the bundled HybridBridge, whose events come back through sendEvent. Beside that it
 * runs a real-time caption transcriber lifecycle: per-robot task maps are journaled to
 * SharedPreferences, moved through phases by transcriber callbacks and a one-second watchdog, and
 * drained before exit calls. Almost all mutable state is touched only inside mainHandler posts or
 * onCaptionThread, so work is serialized on the main thread. invalidate and
 * onCatalystInstanceDestroy set volatile flags and release listeners so that late callbacks emit
 * nothing.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.liteav.transcriber.AITranscriberManager
import com.tencent.trtc.TRTCCloud
import io.trtc.tuikit.atomicxcore.api.login.LoginListener
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * The module itself implements the transcriber listener, so this same instance is added to the
 * transcriber manager in ensureCaptionLifecycle and removed from it in invalidateCaptions.
 */
class HybridBridgeProxyModule(reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext), AITranscriberManager.AITranscriberListener {

    companion object {
        /**
         * getName returns this value, and JS looks the module up under it.
         */
        const val NAME = "HybridBridgeProxy"
    }

    // 主线程 Handler，用于保证所有异步结果回调都在主线程执行。
    private val mainHandler = Handler(Looper.getMainLooper())

    private val gson = Gson()
    /**
     * Holds at most one LoginStore listener; non-null means one is registered, and emitLoginEvent
     * compares against it by identity so that events from a replaced listener are dropped.
     */
    private var loginListener: LoginListener? = null

    // 直播媒体观测：按需创建，Module 失效后不再接受订阅。
    private var mediaObservations: LiveMediaObservations? = null

    /**
     * Read both inside main-thread posts and from invalidate, which may run on another thread;
     * once true, subscribe and read reject and observation events are no longer emitted.
     */
    @Volatile
    private var mediaObservationsInvalidated = false

    /**
     * 通讯模块适配器（联系人/群组 API + 关注公众号 + 通讯事件推送）。
     * `atomicxcore` AAR 自带的 `HybridBridge` 不处理 `communication.*` 路由，故在此层接管。
     * 事件推送前校验 catalyst 存活，Bridge 销毁后不会再触发 `emit`。
     */
    private val communication: CommunicationAdapter by lazy {
        // Created lazily on first use, which happens inside main-thread posts from callAPI or the
        // listener methods; the emit callback checks for a live catalyst each time.
        CommunicationAdapter(reactApplicationContext.applicationContext) { event ->
            if (reactApplicationContext.hasActiveCatalystInstance()) {
                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit("communication.events", Arguments.makeNativeMap(event))
            }
        }
    }

    /**
     * Handed to HybridBridge, so every bridge event goes through the JSON parse and map conversion
     * in sendEvent.
     */
    private val eventEmitter: (String, String) -> Unit = { eventName, paramsJson ->
        sendEvent(eventName, paramsJson)
    }

    // AAR 自带的 HybridBridge，传入 Context 与事件回调
    private val bridge: HybridBridge = HybridBridge(reactContext.applicationContext, eventEmitter)

    // RN 实时字幕生命周期适配，本层用任务 Map 串起 started/stopped/error 等回调。
    private val activeCaptionRobots = mutableSetOf<String>()
    /**
     * Maps each speaker user ID to the robot transcribing it; onReceiveTranscriberMessage finds
     * the robot through it, and entries are removed when that robot reports stopped.
     */
    private val captionRobotByUser = mutableMapOf<String, String>()
    /**
     * All tasks are stored as a single JSON object string under the "tasks" key, keyed by robot
     * ID.
     */
    private val captionJournal by lazy {
        reactApplicationContext.getSharedPreferences("shunshun-caption-tasks-v1", Context.MODE_PRIVATE)
    }
    /**
     * Set when the stored journal cannot be parsed; while set, starts are refused with code -2 and
     * readLiveCaptionTaskJournal rejects. Nothing in this class clears it again.
     */
    private var captionJournalCorrupt = false
    private var captionJournalLoaded = false
    private var captionListenerAdded = false
    private var captionWatchdogStarted = false
    /**
     * Counter stamped on every event for a tracked task; it is seeded from the journal in
     * ensureCaptionLifecycle so numbering continues from stored tasks.
     */
    private var captionSequence = 0L
    /**
     * Robot ID to task map: the ownership fields sent by JS plus phase, deadlines, stopAttempts
     * and error data. The phases used are starting, running, stopping, cleanup_pending,
     * cleanup_unknown, recovering_start and released.
     */
    private val captionTasks = mutableMapOf<String, MutableMap<String, Any?>>()
    /**
     * Counts exit calls whose bridge result has not yet arrived; while it is above zero, new
     * caption starts and recoveries are ignored.
     */
    private var captionExitCount = 0
    private val captionExitInProgress get() = captionExitCount > 0
    /**
     * Runs every second once started, checking each task against its deadlines; it iterates a copy
     * of the outer map, and requestCaptionStop changes only the task maps inside it.
     */
    private val captionWatchdog = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime().toDouble()
            captionTasks.toMap().forEach { (id, task) ->
                val phase = task["phase"] as? String
                // A missing captionRequired counts as required; only an explicit false switches
                // the task into lease mode.
                val required = task["captionRequired"] != false
                val robotDeadline = (task["robotDeadline"] as? Number)?.toDouble() ?: 0.0
                val expired = CaptionTaskFence.leaseExpired(required, robotDeadline, now)
                when {
                    // The first matching branch wins, so a starting task whose lease has expired
                    // is stopped before its operation deadline is even checked.
                    phase in listOf("starting", "running") && expired -> requestCaptionStop(id)
                    phase == "recovering_start" &&
                        ((task["operationDeadline"] as? Number)?.toDouble() ?: 0.0) <= now ->
                        requestCaptionStop(id)
                    phase == "starting" &&
                        ((task["operationDeadline"] as? Number)?.toDouble() ?: 0.0) <= now ->
                        requestCaptionStop(id)
                    // Stop retries: the first stop sets stopAttempts to 1, and each retry adds 1.
                    // Expiries seen at 1, 2 and 3 attempts retry, giving four stop requests in
                    // total; the next expiry at 4 gives up.
                    phase in listOf("stopping", "cleanup_pending") &&
                        ((task["operationDeadline"] as? Number)?.toDouble() ?: 0.0) <= now -> {
                        val attempts = (task["stopAttempts"] as? Number)?.toInt() ?: 0
                        if (attempts < 4) {
                            requestCaptionStop(id, fromRetry = true)
                        } else {
                            // No watchdog branch matches cleanup_unknown, so the task is left
                            // alone from here on, and recoverLiveCaptionTask accepts only this
                            // phase.
                            task["phase"] = "cleanup_unknown"
                            persistCaptionTasks()
                            captionLifecycleEvent(mapOf(
                                "type" to "cleanup",
                                "roomId" to (task["roomId"] ?: ""),
                                "robotId" to id,
                                "phase" to "cleanup_unknown"
                            ))
                        }
                    }
                    else -> Unit
                }
            }
            // Reschedules itself; invalidateCaptions removes the pending run.
            mainHandler.postDelayed(this, 1_000)
        }
    }

    // 向 IM SDK 标记 UI 平台类型。
    init {
        // Runs once for each module instance, when it is constructed.
        V2TIMManager.getInstance().callExperimentalAPI("setUIPlatform", 51, null)
    }

    @ReactMethod
    fun getLiveMediaObservationCapabilities(promise: Promise) {
        // A fixed capability answer: version 1, with only TRTC video observation reported as
        // available.
        promise.resolve("{\"version\":1,\"videoTRTC\":true,\"audioTRTC\":false,\"videoCDN\":false,\"audioCDN\":false}")
    }

    @ReactMethod
    fun subscribeLiveMediaObservation(json: String, promise: Promise) {
        // Everything runs on the main thread. Any failure, whether the invalidated flag,
        // unparsable JSON or a throwing subscribe, collapses into the same reject code.
        mainHandler.post {
            try {
                check(!mediaObservationsInvalidated)
                val request: Map<String, String> =
                    gson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
                // The observation scope is created on the first subscribe and reused after that;
                // its callback drops events once invalidated or when no catalyst is active.
                val observations = mediaObservations ?: LiveMediaObservations { event ->
                    if (!mediaObservationsInvalidated && reactApplicationContext.hasActiveCatalystInstance()) {
                        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                            .emit("TencentLiveMediaObservationInvalidated", Arguments.makeNativeMap(event))
                    }
                }.also { mediaObservations = it }
                promise.resolve(gson.toJson(observations.subscribe(request)))
            } catch (e: Exception) {
                promise.reject("MEDIA_OBSERVATION_UNAVAILABLE", "Media observation scope is unavailable")
            }
        }
    }

    @ReactMethod
    fun readLiveMediaObservation(key: String, generation: String, promise: Promise) {
        mainHandler.post {
            try {
                check(!mediaObservationsInvalidated)
                // Reading needs an earlier subscribe; with no scope, requireNotNull throws and the
                // promise is rejected.
                val observations = requireNotNull(mediaObservations)
                promise.resolve(gson.toJson(observations.read(key, generation)))
            } catch (e: Exception) {
                promise.reject("MEDIA_OBSERVATION_UNAVAILABLE", "Media observation scope is unavailable")
            }
        }
    }

    @ReactMethod
    fun removeLiveMediaObservation(key: String, generation: String) {
        mainHandler.post {
            // Has no promise; it does nothing when no scope exists.
            mediaObservations?.remove(key, generation)
        }
    }

    /**
     * Resolved anew on each access from the shared TRTCCloud instance rather than cached.
     */
    private val captionManager: AITranscriberManager
        get() = TRTCCloud.sharedInstance(reactApplicationContext.applicationContext).aiTranscriberManager

    override fun getName(): String {
        return NAME
    }

    override fun getConstants(): MutableMap<String, Any> {
        // Lets JS detect that live.login.events subscriptions are handled here.
        return mutableMapOf("liveLoginEventsSupported" to true)
    }

    /**
     * Each adapter's handle returns true when it took the request, which stops the chain; the
     * communication adapter resolves directly, while the other two adapters repost their
     * resolution to the main thread.
     */
    @ReactMethod
    fun callAPI(json: String, promise: Promise) {
        // 在主线程处理 API 调用，保证后续所有 promise/事件回调均在主线程触发。
        mainHandler.post {
            // 通讯模块命名空间由 CommunicationAdapter 接管
            if (communication.handle(json) { promise.resolve(it) }) return@post
            // 创建直播命名空间由 VoiceRoomCreateAdapter 接管
            if (VoiceRoomCreateAdapter.handle(json) { mainHandler.post { promise.resolve(it) } }) return@post
            // 远端音频命名空间由 RemoteAudioAdapter 接管
            if (RemoteAudioAdapter.handle(reactApplicationContext.applicationContext, json) { mainHandler.post { promise.resolve(it) } }) return@post
            // The api name is only peeked at to detect exit calls; malformed JSON gives null,
            // counts as a non-exit call and is still passed to the bridge.
            val api = runCatching {
                gson.fromJson<Map<String, Any?>?>(json, object : TypeToken<Map<String, Any?>?>() {}.type)?.get("api")
            }.getOrNull()
            val isExitCall = api in listOf("endLive", "leaveLive", "logout")
            val resolve: () -> Unit = {
                bridge.callAPI(json) { result -> mainHandler.post {
                    // Decremented on the main thread once the bridge answers, which allows caption
                    // starts again.
                    if (isExitCall) captionExitCount -= 1
                    promise.resolve(result)
                } }
            }
            // Order matters: the journal is loaded first so stored tasks are drained too, and the
            // counter is raised before draining so starts arriving during the drain are refused.
            // Only after that is the call forwarded to the bridge.
            if (isExitCall) {
                ensureCaptionLifecycle()
                captionExitCount += 1
                drainCaptionsBeforeExit(resolve)
            } else resolve()
        }
    }

    @ReactMethod
    fun addEventListener(key: String) {
        Log.i("TencentAtomicX", "[HybridBridgeProxyModule.kt:53] diagnostic")
        // live.login.events 与 communication.events 是特判 key，不经 bridge 透传
        mainHandler.post {
            // The two special keys are served locally; every other key subscribes on the bridge.
            if (key == "live.login.events") setLoginEventsListening(true)
            else if (key == "communication.events") communication.listen(true)
            else bridge.addListener(key)
        }
    }

    @ReactMethod
    fun removeEventListener(key: String) {
        Log.i("TencentAtomicX", "[HybridBridgeProxyModule.kt:61] diagnostic")
        // live.login.events 是特判 key，取消订阅时直接释放 LoginStore 监听
        mainHandler.post {
            if (key == "live.login.events") setLoginEventsListening(false)
            else if (key == "communication.events") communication.listen(false)
            else bridge.removeListener(key)
        }
    }

    @ReactMethod
    fun startLiveCaptionTranscriber(json: String) {
        mainHandler.post {
            // Malformed input at any step, whether bad JSON or a missing robotId, sourceLanguage
            // or userIds, drops the request without an event.
            val root = runCatching {
                gson.fromJson<Map<String, Any?>?>(json, object : TypeToken<Map<String, Any?>?>() {}.type)
            }.getOrNull() ?: return@post
            val robotId = root["robotId"] as? String ?: return@post
            val sourceLanguage = root["sourceLanguage"] as? String ?: return@post
            val userIds = (root["userIds"] as? List<*>)?.filterIsInstance<String>() ?: return@post
            val translationLanguages = (root["translationLanguages"] as? List<*>)?.filterIsInstance<String>().orEmpty()
            // The source language must be one of the six listed codes. A blank robot, an empty
            // user list or an exit in progress also drop the request silently.
            if (
                robotId.isBlank() ||
                userIds.isEmpty() ||
                sourceLanguage !in setOf("zh", "en", "ms", "id", "th", "vi") ||
                captionExitInProgress
            ) return@post
            // Runs before the duplicate check so that tasks loaded from the journal also count as
            // existing robot IDs.
            ensureCaptionLifecycle()
            // Any task entry, including a released one, and any active robot block reuse of the
            // same robot ID.
            if (
                captionTasks.containsKey(robotId) || activeCaptionRobots.contains(robotId)
            ) return@post
            if (captionJournalCorrupt) {
                emitCaptionEvent(mapOf("type" to "error", "roomId" to "unknown", "robotId" to robotId, "code" to -2, "message" to "Caption journal needs recovery"))
                return@post
            }
            // Ownership is optional; without it no task is recorded, so the robot is tracked only
            // in the active set and speaker map, and its callbacks skip every task check.
            val requestOwnership = root["ownership"] as? Map<String, Any?>
            if (requestOwnership != null) {
                // The first user ID is treated as the speaker for the fence check against every
                // existing task.
                if (captionTasks.any { (_, task) ->
                        CaptionTaskFence.blocks(task, requestOwnership, userIds.first(), robotId)
                    }) {
                    emitCaptionEvent(mapOf("type" to "error", "roomId" to (requestOwnership["roomId"] ?: ""), "robotId" to robotId, "code" to -1, "message" to "Previous transcription cleanup unconfirmed"))
                    return@post
                }
                // The task starts as a copy of the ownership fields; roomId, accountId and
                // sessionId are read from it later by the receipt and recovery checks.
                val task = requestOwnership.toMutableMap()
                task["robotId"] = robotId
                task["speakerUserId"] = userIds.first()
                task["sourceLanguage"] = sourceLanguage
                task["translationLanguages"] = translationLanguages
                task["phase"] = "starting"
                task["stopAttempts"] = 0
                // startedAt uses wall-clock milliseconds to compare with message timestamps, while
                // operationDeadline uses the monotonic clock and gives the started callback 5
                // seconds before the watchdog stops the robot.
                task["startedAt"] = System.currentTimeMillis().toDouble()
                task["operationDeadline"] = SystemClock.elapsedRealtime() + 5_000
                captionTasks[robotId] = task
                // The journal is committed before the SDK is called; if the commit fails the task
                // is parked as cleanup_unknown and no transcriber is started.
                if (!persistCaptionTasks()) {
                    task["phase"] = "cleanup_unknown"
                    captionLifecycleEvent(mapOf("type" to "error", "roomId" to (requestOwnership["roomId"] ?: ""), "robotId" to robotId, "code" to -2, "message" to "Cannot persist transcription allocation"))
                    return@post
                }
            }
            val params = AITranscriberManager.TranscriberParams().apply {
                transcriberRobotId = robotId
                this.sourceLanguage = sourceLanguage
                userIdsToTranscribe = userIds
                if (translationLanguages.isNotEmpty()) this.translationLanguages = translationLanguages
            }
            // Both lookups are filled in before the start call so that callbacks find the robot;
            // each user ID is pointed at this robot, replacing any earlier mapping.
            activeCaptionRobots.add(robotId)
            userIds.forEach { captionRobotByUser[it] = robotId }
            captionManager.startRealtimeTranscriber(params)
        }
    }

    @ReactMethod
    fun stopLiveCaptionTranscriber(robotId: String) {
        mainHandler.post {
            if (robotId.isBlank()) return@post
            ensureCaptionLifecycle()
            requestCaptionStop(robotId)
        }
    }

    /**
     * Transcriber callbacks may arrive on other threads; this runs the action inline on the main
     * looper and otherwise posts it there.
     */
    private fun onCaptionThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    /**
     * A recovery start is stopped at once, and recoveryStarted lets the matching stopped callback
     * through. A start for a task already stopping or finished is stopped again, with released or
     * cleanup_unknown reset to recovering_start and zero attempts so the stop counts as a first
     * attempt. Otherwise the task becomes running. An untracked robot only gets the event.
     */
    override fun onRealtimeTranscriberStarted(roomId: String, transcriberRobotId: String) = onCaptionThread {
        val task = captionTasks[transcriberRobotId]
        // A started receipt whose room does not match the task is dropped without an event.
        if (task?.let { !CaptionTaskFence.matchesReceipt(it, roomId) } == true) return@onCaptionThread
        if (task != null && task["recovering"] == true) {
            task["recoveryStarted"] = true
            requestCaptionStop(transcriberRobotId)
        } else if (task?.get("phase") in listOf("stopping", "cleanup_pending", "cleanup_unknown", "released")) {
            if (task?.get("phase") in listOf("released", "cleanup_unknown")) {
                task?.put("phase", "recovering_start")
                task?.put("stopAttempts", 0)
            }
            requestCaptionStop(transcriberRobotId)
        } else task?.put("phase", "running")
        captionLifecycleEvent(mapOf("type" to "started", "roomId" to roomId, "robotId" to transcriberRobotId))
    }

    override fun onReceiveTranscriberMessage(roomId: String, message: AITranscriberManager.TranscriberMessage) = onCaptionThread {
        // Messages from a speaker with no robot mapping are dropped.
        val robotId = captionRobotByUser[message.speakerUserId] ?: return@onCaptionThread
        val task = captionTasks[robotId]
        if (task != null && task["roomId"] != roomId) return@onCaptionThread
        if (task != null) {
            // Only running tasks emit messages, and messages stamped before startedAt are dropped;
            // a missing startedAt becomes Long.MAX_VALUE, which drops every message.
            if (task["phase"] != "running") return@onCaptionThread
            val startedAt = (task["startedAt"] as? Number)?.toLong() ?: Long.MAX_VALUE
            if (message.timestamp < startedAt) return@onCaptionThread
        }
        // In lease mode an expired deadline stops the robot instead of emitting; a deadline of 0,
        // as set by recovery and drain, always counts as expired.
        if (task != null && task["captionRequired"] == false) {
            val deadline = (task["robotDeadline"] as? Number)?.toDouble() ?: 0.0
            if (deadline <= SystemClock.elapsedRealtime().toDouble()) {
                requestCaptionStop(robotId)
                return@onCaptionThread
            }
        }
        captionLifecycleEvent(mapOf(
            "type" to "message", "roomId" to roomId, "robotId" to (captionRobotByUser[message.speakerUserId] ?: ""),
            "segmentId" to message.segmentId, "speakerUserId" to message.speakerUserId,
            "sourceText" to message.sourceText,
            "translationTexts" to message.translationTexts, "timestamp" to message.timestamp,
            "isCompleted" to message.isCompleted
        ))
    }

    /**
     * Stopped: a recovering task ignores stops until its recovery start has been seen. Otherwise
     * the task is marked released with time and reason, journaled, and the robot's active-set and
     * speaker entries are cleared.
     */
    override fun onRealtimeTranscriberStopped(roomId: String, transcriberRobotId: String, reason: Int) = onCaptionThread {
        val task = captionTasks[transcriberRobotId]
        if (task?.let { !CaptionTaskFence.matchesReceipt(it, roomId) } == true) return@onCaptionThread
        if (task != null && task["recovering"] == true && task["recoveryStarted"] != true) return@onCaptionThread
        task?.put("recovering", false)
        task?.put("phase", "released")
        task?.put("stoppedAt", System.currentTimeMillis().toDouble())
        task?.put("stopReason", reason)
        persistCaptionTasks()
        activeCaptionRobots.remove(transcriberRobotId)
        captionRobotByUser.entries.removeAll { it.value == transcriberRobotId }
        captionLifecycleEvent(mapOf("type" to "stopped", "roomId" to roomId, "robotId" to transcriberRobotId, "reason" to reason))
    }

    /**
     * The error is recorded on every task that errorApplies selects, with the message cut to 300
     * characters for the journal; the emitted event carries the full message, and an empty robot
     * ID is marked room_only.
     */
    override fun onRealtimeTranscriberError(roomId: String, transcriberRobotId: String, errorCode: Int, errorMessage: String) = onCaptionThread {
        captionTasks.values
            .filter { CaptionTaskFence.errorApplies(it, roomId, transcriberRobotId) }
            .forEach { it["lastError"] = mapOf(
                "code" to errorCode,
                "message" to errorMessage.take(300),
                "occurredAt" to System.currentTimeMillis().toDouble(),
                "robotId" to transcriberRobotId,
                "correlation" to if (transcriberRobotId.isEmpty()) "room_only" else "exact_task"
            ) }
        persistCaptionTasks()
        captionLifecycleEvent(mapOf("type" to "error", "roomId" to roomId, "robotId" to transcriberRobotId, "code" to errorCode, "message" to errorMessage))
    }

    /**
     * 主动向 JS 推送字幕事件。
     * - 线程安全：统一切回主线程调用 emit。
     * - 生命周期安全：无活跃 catalyst 时不调用原生 emit。
     */
    private fun emitCaptionEvent(payload: Map<String, Any?>) {
        // The payload goes out as one JSON string under the "payload" key, so nested lists and
        // maps reach JS intact.
        mainHandler.post {
            if (!reactApplicationContext.hasActiveCatalystInstance()) return@post
            val params = Arguments.createMap().apply { putString("payload", gson.toJson(payload)) }
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("TencentLiveCaptionEvent", params)
        }
    }

    /**
     * For a tracked robot it copies nativeGeneration, advances the shared sequence, records it on
     * the task and persists; for example, a counter at 7 sends 8.0 and stores 8. Untracked robots
     * get no sequence.
     */
    private fun captionLifecycleEvent(payload: Map<String, Any?>) {
        val event = payload.toMutableMap()
        val robotId = payload["robotId"] as? String
        val task = robotId?.let { captionTasks[it] }
        task?.get("nativeGeneration")?.let { event["nativeGeneration"] = it }
        if (task != null) {
            captionSequence += 1
            event["eventSequence"] = captionSequence.toDouble()
            task["eventSequence"] = captionSequence
            persistCaptionTasks()
        }
        emitCaptionEvent(event)
    }

    @ReactMethod
    fun getLiveCaptionMonotonicTime(promise: Promise) = promise.resolve(SystemClock.elapsedRealtime().toDouble())

    @ReactMethod
    fun readLiveCaptionTaskJournal(promise: Promise) {
        mainHandler.post {
            ensureCaptionLifecycle()
            if (captionJournalCorrupt) promise.reject("CAPTION_JOURNAL", "Caption journal needs recovery")
            else promise.resolve(gson.toJson(captionTasks.values))
        }
    }

    @ReactMethod
    fun updateLiveCaptionTaskDemand(json: String) {
        mainHandler.post {
            val root = runCatching { gson.fromJson<Map<String, Any?>?>(json, object : TypeToken<Map<String, Any?>?>() {}.type) }.getOrNull() ?: return@post
            val robotId = root["robotId"] as? String ?: return@post
            val task = captionTasks[robotId]
            val now = SystemClock.elapsedRealtime().toDouble()
            // Only starting or running tasks accept demand, and only when the fence accepts the
            // request; anything else is dropped silently.
            if (task == null || task["phase"] !in listOf("starting", "running") || !CaptionTaskFence.accepts(task, root, now)) return@post
            // These four counters are stored on the task, so the next accepts check compares
            // against them.
            val requestSequence = root["requestSequence"] as Number
            val policyEpoch = root["policyEpoch"] as Number
            val collectorEpoch = root["collectorEpoch"] as Number
            val collectorRequestSequence = root["collectorRequestSequence"] as Number
            // The deadline is clamped to between 0 and 15 seconds ahead; for example, with now at
            // 100000 a requested 200000 becomes 115000.
            val deadline = (root["robotDeadline"] as Number).toDouble().coerceIn(0.0, now + 15_000)
            task["requestSequence"] = requestSequence
            task["policyEpoch"] = policyEpoch
            task["collectorEpoch"] = collectorEpoch
            task["collectorRequestSequence"] = collectorRequestSequence
            // Only a literal true keeps the caption required; anything else puts the task in lease
            // mode.
            task["captionRequired"] = root["captionRequired"] == true
            task["robotDeadline"] = deadline
            // If the journal cannot record the new demand, the robot is stopped.
            if (!persistCaptionTasks()) requestCaptionStop(robotId)
        }
    }

    @ReactMethod
    fun recoverLiveCaptionTask(json: String) {
        // Recovery applies only to a cleanup_unknown task whose accountId, roomId and sessionId
        // equal the request. It restarts the transcriber for the stored speaker, so that the
        // started callback can issue a stop that is then confirmed.
        mainHandler.post {
            val root = runCatching { gson.fromJson<Map<String, Any?>?>(json, object : TypeToken<Map<String, Any?>?>() {}.type) }.getOrNull() ?: return@post
            val robotId = root["robotId"] as? String ?: return@post
            ensureCaptionLifecycle()
            val task = captionTasks[robotId] ?: return@post
            if (captionExitInProgress || task["phase"] != "cleanup_unknown") return@post
            if (listOf("accountId", "roomId", "sessionId").any { task[it] != root[it] }) return@post
            val speaker = task["speakerUserId"] as? String ?: return@post
            val params = AITranscriberManager.TranscriberParams().apply {
                transcriberRobotId = robotId
                // The return inside apply leaves the posted lambda, so a missing language aborts
                // before any task state changes.
                sourceLanguage = task["sourceLanguage"] as? String ?: return@post
                userIdsToTranscribe = listOf(speaker)
                (task["translationLanguages"] as? List<*>)?.filterIsInstance<String>()?.takeIf { it.isNotEmpty() }?.let {
                    translationLanguages = it
                }
            }
            task["phase"] = "recovering_start"
            task["recovering"] = true
            task["recoveryStarted"] = false
            // Lease mode with a zero deadline, so any message that arrives stops the robot instead
            // of being emitted.
            task["captionRequired"] = false
            task["robotDeadline"] = 0
            task["operationDeadline"] = SystemClock.elapsedRealtime() + 5_000
            task["stopAttempts"] = 0
            persistCaptionTasks()
            activeCaptionRobots.add(robotId)
            captionRobotByUser[speaker] = robotId
            captionManager.startRealtimeTranscriber(params)
        }
    }

    /**
     * Reads the stored journal, overlays the in-memory tasks by robot ID and commits
     * synchronously; stored entries not held in memory are kept, and an unparsable journal is
     * replaced with the in-memory tasks only. Returns the commit result.
     */
    private fun persistCaptionTasks(): Boolean {
        val merged = runCatching {
            gson.fromJson<MutableMap<String, MutableMap<String, Any?>>?>(
                captionJournal.getString("tasks", "{}"),
                object : TypeToken<MutableMap<String, MutableMap<String, Any?>>?>() {}.type
            )
        }.getOrNull() ?: mutableMapOf()
        merged.putAll(captionTasks)
        return captionJournal.edit().putString("tasks", gson.toJson(merged)).commit()
    }

    /**
     * Three one-time steps, each guarded by its own flag: load the journal, register the listener,
     * start the watchdog.
     */
    private fun ensureCaptionLifecycle() {
        if (!captionJournalLoaded) {
            captionJournalLoaded = true
            val stored = runCatching {
                gson.fromJson<Map<String, MutableMap<String, Any?>>>(
                    captionJournal.getString("tasks", "{}"),
                    object : TypeToken<Map<String, MutableMap<String, Any?>>?>() {}.type
                )
            }.getOrNull()
            // On a parse failure the journal is marked corrupt and captionTasks stays empty.
            if (stored == null) captionJournalCorrupt = true
            else {
                captionSequence = CaptionTaskFence.eventSequenceFloor(stored.values)
                stored.forEach { (id, task) ->
                    if (task["phase"] != "released") task["phase"] = "cleanup_unknown"
                    captionTasks[id] = task
                }
            }
        }
        if (!captionListenerAdded) {
            captionManager.addListener(this)
            captionListenerAdded = true
        }
        if (!captionWatchdogStarted) {
            captionWatchdogStarted = true
            mainHandler.postDelayed(captionWatchdog, 1_000)
        }
    }

    /**
     * For a tracked, unreleased task the fence decides whether a stop may be requested now; if it
     * refuses, no SDK call is made. The first attempt sets stopping and later ones
     * cleanup_pending; for example, 0 attempts gives stopping, 1 attempt and a deadline of now
     * plus stopWindow(0).
     */
    private fun requestCaptionStop(robotId: String, fromRetry: Boolean = false) {
        val task = captionTasks[robotId]
        if (task != null && task["phase"] != "released") {
            val attempts = (task["stopAttempts"] as? Number)?.toInt() ?: 0
            val phase = task["phase"] as? String ?: ""
            val deadline = (task["operationDeadline"] as? Number)?.toDouble() ?: 0.0
            if (!CaptionTaskFence.canRequestStop(phase, attempts, deadline, SystemClock.elapsedRealtime().toDouble(), fromRetry)) return
            task["phase"] = if (attempts == 0) "stopping" else "cleanup_pending"
            task["stopAttempts"] = attempts + 1
            task["lastStopRequestedAt"] = System.currentTimeMillis().toDouble()
            task["operationDeadline"] = SystemClock.elapsedRealtime() + CaptionTaskFence.stopWindow(attempts)
            persistCaptionTasks()
        }
        // After the update, a tracked task is in a stopping phase; an untracked robot in the
        // active set is stopped with no bookkeeping.
        if ((task != null && task["phase"] != "released") || activeCaptionRobots.contains(robotId))
            captionManager.stopRealtimeTranscriber(robotId)
    }

    /**
     * Targets are fixed once, at the start. Each has its lease turned off and a stop requested
     * unless one is already pending. It then polls every 50 ms until all targets are released or 5
     * seconds pass, marking stragglers exitTimedOut, and calls completion exactly once.
     */
    private fun drainCaptionsBeforeExit(completion: () -> Unit) {
        val targets = captionTasks.filterValues {
            it["phase"] in listOf("starting", "running", "stopping", "cleanup_pending", "recovering_start")
        }.keys.toList()
        targets.forEach {
            captionTasks[it]?.put("captionRequired", false)
            captionTasks[it]?.put("robotDeadline", 0)
            if (captionTasks[it]?.get("phase") !in listOf("stopping", "cleanup_pending")) requestCaptionStop(it)
        }
        val deadline = SystemClock.elapsedRealtime() + 5_000
        val poll = object : Runnable {
            override fun run() {
                val pending = targets.filter { captionTasks[it]?.get("phase") != "released" }
                if (pending.isEmpty()) completion()
                else if (SystemClock.elapsedRealtime() >= deadline) {
                    pending.forEach { captionTasks[it]?.put("exitTimedOut", true) }
                    persistCaptionTasks()
                    completion()
                } else mainHandler.postDelayed(this, 50)
            }
        }
        // The first check runs synchronously, so completion fires at once when no targets remain.
        poll.run()
    }
    /**
     * Bridge events are dropped when no catalyst is active or when their JSON does not parse into
     * a map.
     */
    private fun sendEvent(eventName: String, paramsJson: String) {
        if (!reactApplicationContext.hasActiveCatalystInstance()) return
        val eventMap: Map<String, Any?>? = try {
            sharedGson.fromJson(paramsJson, Map::class.java) as? Map<String, Any?>
        } catch (e: Exception) {
            null
        }
        if (eventMap == null) {
            Log.e("Proxy-Event-Error", "Failed to parse event JSON")
            return
        }

        val writableMap = mapToWritableMap(eventMap)
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, writableMap)
    }

    /**
     * A flat conversion: Gson parses JSON numbers into Double, so numbers arrive as doubles, and
     * nested lists or maps are written as their Kotlin toString form, not as JSON.
     */
    private fun mapToWritableMap(map: Map<String, Any?>): WritableMap {
        val writableMap = Arguments.createMap()
        map.forEach { (key, value) ->
            when (value) {
                null -> writableMap.putNull(key)
                is String -> writableMap.putString(key, value)
                is Int -> writableMap.putInt(key, value)
                is Double -> writableMap.putDouble(key, value)
                is Float -> writableMap.putDouble(key, value.toDouble())
                is Boolean -> writableMap.putBoolean(key, value)
                else -> {
                    // 其他复杂类型（List/Map）按字符串写入
                    writableMap.putString(key, value.toString())
                }
            }
        }
        return writableMap
    }

    /**
     * 直播登录事件推送。
     * 通过此处直接注册/释放 LoginStore 监听，监听器注册在主线程执行。
     */
    private fun setLoginEventsListening(listening: Boolean) {
        // 取消订阅不受 invalidated 影响：invalidate 期间也要释放 LoginStore 上已注册的监听。
        if (!listening) {
            // The field is cleared before removal, so a repeated unsubscribe does nothing.
            loginListener?.let {
                loginListener = null
                LoginStore.shared.removeLoginListener(it)
            }
            return
        }

        // 订阅需校验失效状态，防止在 Module 已销毁后重新注册 listener。
        if (loginEventsInvalidated || loginListener != null) return
        // Each callback passes the listener itself, so emitLoginEvent can tell whether it is still
        // the registered one.
        val listener = object : LoginListener {
            override fun onLoginExpired() {
                emitLoginEvent("loginExpired", this)
            }

            override fun onKickedOffline() {
                emitLoginEvent("kickedOffline", this)
            }
        }
        loginListener = listener
        LoginStore.shared.addLoginListener(listener)
    }

    private fun emitLoginEvent(type: String, listener: LoginListener) {
        mainHandler.post {
            // Drops events after invalidation, or from a listener that has since been removed or
            // replaced.
            if (loginEventsInvalidated || loginListener !== listener) return@post
            if (!reactApplicationContext.hasActiveCatalystInstance()) return@post
            val event = Arguments.createMap().apply { putString("type", type) }
            reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("live.login.events", event)
        }
    }

    /**
     * 失效标记：置位后 [loginListener] 生命周期回调中不再触发 emit。
     * 使用 @Volatile 保证 invalidate() 所在线程与 SDK 回调线程间可见。
     */
    @Volatile
    private var loginEventsInvalidated = false

    // Module / Catalyst 销毁时在主线程释放 LoginStore 上的监听器。
    private fun invalidateLoginEvents() {
        // The flag takes effect at once, while the LoginStore listener is released later on the
        // main thread.
        loginEventsInvalidated = true
        mainHandler.post { setLoginEventsListening(false) }
    }

    // 标记媒体观测失效，并在主线程释放已有的观测。
    private fun invalidateMediaObservations() {
        mediaObservationsInvalidated = true
        mainHandler.post {
            // The scope is dropped on the main thread, where subscribe and read use it.
            mediaObservations?.invalidate()
            mediaObservations = null
        }
    }

    // Stops the caption watchdog and takes this module's listener off the shared transcriber, on the main thread.
    private fun invalidateCaptions() {
        // The watchdog and listener are released, but running robots are not stopped here.
        mainHandler.post {
            mainHandler.removeCallbacks(captionWatchdog)
            if (captionListenerAdded) captionManager.removeListener(this)
        }
    }

    /**
     * Runs the same three invalidation steps as onCatalystInstanceDestroy, without stopping active
     * robots.
     */
    override fun invalidate() {
        invalidateMediaObservations()
        invalidateLoginEvents()
        invalidateCaptions()
        super.invalidate()
    }

    override fun onCatalystInstanceDestroy() {
        invalidateMediaObservations()
        invalidateLoginEvents()
        invalidateCaptions()
        // On the main thread, where the caption callbacks change the set.
        mainHandler.post { activeCaptionRobots.toList().forEach { captionManager.stopRealtimeTranscriber(it) } }
        // Unlike invalidate, this path also asks the SDK to stop every robot still in the active
        // set.
        super.onCatalystInstanceDestroy()
    }
}
