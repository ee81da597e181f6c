/*
 * Keeps a voice room alive as a foreground service with an ongoing notification and an optional
 * WebSocket heartbeat. Callers use the companion start and stop: the first start launches the
 * service by intent, and later ones post new options to the running instance, so both paths end in
 * applyState. Socket listener callbacks are posted to the main looper and checked against
 * heartbeatGeneration and the current socket before they touch state. A dropped socket reconnects
 * with backoff, and a closed-room snapshot from the server stops the service.
 */
package expo.modules.voiceroomforegroundservice

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import java.util.concurrent.TimeUnit

import kotlin.math.min

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONObject

class VoiceRoomForegroundService : Service() {
  /**
   * Data-class equality lets updateHeartbeat skip restarting the socket when the same config is
   * applied again. isValid rejects a zero or negative interval and a blank room or URL.
   */
  private data class HeartbeatConfig(
    val intervalMs: Long,
    val roomId: String,
    val websocketUrl: String
  ) {
    val isValid: Boolean
      get() = intervalMs > 0 && roomId.isNotBlank() && websocketUrl.isNotBlank()
  }

  /**
   * Mutable state is touched on the main thread, from lifecycle callbacks and from work posted
   * through this handler, so the fields need no locking.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Because this is an internal var, module code can replace it before a socket is opened. The
   * default client pings every 15 seconds.
   */
  internal var webSocketFactory: WebSocket.Factory = OkHttpClient.Builder()
    .pingInterval(15, TimeUnit.SECONDS)
    .build()
  private var roomTitle = ""
  private var microphoneActive = false
  private var heartbeat: HeartbeatConfig? = null
  private var heartbeatWebSocket: WebSocket? = null
  // Bumped on every stop so callbacks from stale sockets are ignored.
  private var heartbeatGeneration = 0L
  private var reconnectAttempt = 0
  private var reconnectRunnable: Runnable? = null
  // The newest start delivered to onStartCommand; a stop ends the service only if no later start is on its way.
  private var lastStartId = 0

  /**
   * Sends one heartbeat, then reposts itself every intervalMs while a socket and config remain. A
   * failed send clears the socket inside sendHeartbeat, so the loop ends without a repost.
   */
  private val heartbeatRunnable = object : Runnable {
    override fun run() {
      sendHeartbeat()
      val currentHeartbeat = heartbeat
      if (heartbeatWebSocket != null && currentHeartbeat != null) {
        handler.postDelayed(this, currentHeartbeat.intervalMs)
      }
    }
  }

  override fun onCreate() {
    super.onCreate()
    // Published so the companion's start and stop can reach a running service directly instead of
    // sending an intent.
    instance = this
    createNotificationChannelIfNeeded()
  }

  override fun onBind(intent: Intent?): IBinder? = null

  /**
   * A null intent, as on a sticky restart, or an unknown action changes nothing and keeps the
   * service sticky.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    lastStartId = startId
    when (intent?.action) {
      ACTION_START -> {
        // Published again, as a stop forgets the instance while this start was on its way.
        instance = this
        startPending = false
        applyState(
          microphoneActive = intent.getBooleanExtra(EXTRA_MICROPHONE_ACTIVE, false),
          roomTitle = intent.getStringExtra(EXTRA_ROOM_TITLE).orEmpty(),
          heartbeat = buildHeartbeatConfig(intent)
        )
      }
      ACTION_STOP -> {
        instance = null
        stopServiceState()
        stopSelf(startId)
        return START_NOT_STICKY
      }
    }

    return START_STICKY
  }

  override fun onDestroy() {
    stopServiceState()
    // Cleared only if it still points at this object, so a newer instance's registration is not
    // lost.
    if (instance == this) {
      instance = null
    }
    super.onDestroy()
  }

  private fun startForegroundNotification() {
    val notification = buildNotification()

    // On R and later the type comes from voiceRoomForegroundServiceType(microphoneActive). If the
    // microphone case is refused with a SecurityException, the service falls back to media
    // playback; a refusal without the microphone is rethrown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      val serviceType = voiceRoomForegroundServiceType(microphoneActive)
      try {
        startForeground(NOTIFICATION_ID, notification, serviceType)
      } catch (error: SecurityException) {
        if (!microphoneActive) {
          throw error
        }

        Log.w(TAG, "Unable to start microphone foreground service; falling back to media playback.", error)
        startForeground(
          NOTIFICATION_ID,
          notification,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        )
      }
    } else {
      startForeground(NOTIFICATION_ID, notification)
    }
  }

  private fun buildNotification(): Notification {
    // A blank title falls back to a generic label, and the notification is ongoing and silent.
    val title = roomTitle.ifBlank { "Voice room" }
    val text = if (microphoneActive) {
      "Voice room is using your microphone"
    } else {
      "Voice room is active"
    }

    return NotificationCompat.Builder(this, CHANNEL_ID)
      .setContentTitle(title)
      .setContentText(text)
      .setOngoing(true)
      .setSmallIcon(applicationInfo.icon)
      .setSilent(true)
      .build()
  }

  private fun createNotificationChannelIfNeeded() {
    VoiceRoomNotificationChannel.ensure(this)
  }

  private fun applyState(
    microphoneActive: Boolean,
    roomTitle: String,
    heartbeat: HeartbeatConfig?
  ) {
    // The fields are set before startForegroundNotification because buildNotification reads them.
    // Calling startForeground again with the same id refreshes the shown notification.
    this.roomTitle = roomTitle
    this.microphoneActive = microphoneActive
    startForegroundNotification()
    updateHeartbeat(heartbeat)
  }

  private fun applyOptions(options: VoiceRoomForegroundServiceOptions) {
    applyState(
      microphoneActive = options.microphoneActive,
      roomTitle = options.roomTitle,
      heartbeat = buildHeartbeatConfig(options)
    )
  }

  private fun updateHeartbeat(nextHeartbeat: HeartbeatConfig?) {
    // An equal config keeps the existing socket and backoff untouched. Any change, including to
    // null, tears the old one down first.
    if (heartbeat == nextHeartbeat) {
      return
    }

    stopHeartbeat()
    if (nextHeartbeat == null) {
      return
    }

    heartbeat = nextHeartbeat
    openHeartbeatSocket(nextHeartbeat)
  }

  private fun openHeartbeatSocket(nextHeartbeat: HeartbeatConfig) {
    // The socket opens only for the config that is still current and only when none exists, so a
    // stale reconnect or a repeated call cannot create a second socket.
    if (heartbeat != nextHeartbeat || heartbeatWebSocket != null) {
      return
    }

    // Captured so every callback from this socket can be matched against the generation at open
    // time. A stopHeartbeat in between turns those callbacks into no-ops.
    val generation = heartbeatGeneration
    val request = Request.Builder()
      .url(nextHeartbeat.websocketUrl)
      .build()

    heartbeatWebSocket = webSocketFactory.newWebSocket(request, object : WebSocketListener() {
      override fun onOpen(webSocket: WebSocket, response: Response) {
        // OkHttp calls the listener on its own threads, so each callback is posted to the main
        // looper before it touches state.
        handler.post {
          if (!isCurrentSocket(webSocket, generation)) {
            return@post
          }

          // A successful open resets the backoff and restarts the heartbeat loop at once. Any
          // pending run is removed first, so two loops never overlap.
          reconnectAttempt = 0
          handler.removeCallbacks(heartbeatRunnable)
          handler.post(heartbeatRunnable)
        }
      }

      override fun onMessage(webSocket: WebSocket, text: String) {
        handler.post {
          if (!isCurrentSocket(webSocket, generation)) {
            return@post
          }

          // A state snapshot that reports the room closed ends the heartbeat, removes the
          // notification and stops the service, which a start that follows finds gone, as after stop.
          if (isClosedSnapshotMessage(text)) {
            instance = null
            stopServiceState()
            stopSelf(lastStartId)
          }
        }
      }

      override fun onFailure(webSocket: WebSocket, throwable: Throwable, response: Response?) {
        handler.post { handleSocketFailure(webSocket, generation) }
      }

      // Closing, closed and failure are handled alike. The identity check makes repeated calls for
      // one socket harmless.
      override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        handler.post { handleSocketFailure(webSocket, generation) }
      }

      override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        handler.post { handleSocketFailure(webSocket, generation) }
      }
    })
  }

  private fun sendHeartbeat() {
    val currentHeartbeat = heartbeat ?: return
    val socket = heartbeatWebSocket ?: return
    val message = JSONObject()
      .put("stream", "command")
      .put("type", "voice-room.command.heartbeat")
      .put("commandId", "android-foreground-heartbeat-${System.currentTimeMillis()}")
      .put("roomId", currentHeartbeat.roomId)
      .put("payload", JSONObject())
      .toString()

    // send returns false when the message cannot be queued, and that case is handled as a socket
    // failure.
    if (!socket.send(message)) {
      handleSocketFailure(socket, heartbeatGeneration)
    }
  }

  private fun isCurrentSocket(webSocket: WebSocket, generation: Long): Boolean {
    // Uses reference identity, so callbacks from an older socket object never match a newer one.
    return heartbeatGeneration == generation && heartbeatWebSocket === webSocket
  }

  private fun handleSocketFailure(webSocket: WebSocket, generation: Long) {
    if (!isCurrentSocket(webSocket, generation)) {
      return
    }

    // The loop stops and the field is cleared before cancel, so callbacks caused by cancel fail
    // isCurrentSocket; only then is a reconnect scheduled.
    handler.removeCallbacks(heartbeatRunnable)
    heartbeatWebSocket = null
    webSocket.cancel()
    scheduleReconnect(generation)
  }

  private fun scheduleReconnect(generation: Long) {
    // No reconnect is scheduled once heartbeat is cleared, and at most one is pending at a time.
    if (heartbeat == null || reconnectRunnable != null) {
      return
    }

    // Exponential backoff starting at one second, capped at 30 seconds.
    val delayMs = min(30_000L, 1_000L * (1L shl reconnectAttempt))
    // Attempts 0 to 5 wait 1, 2, 4, 8, 16 and 30 seconds, because 1 shl 5 gives 32000, which is
    // capped. The counter stops at 5, so later retries stay at 30 s and the shift never grows.
    reconnectAttempt = min(reconnectAttempt + 1, 5)
    reconnectRunnable = Runnable {
      // A stop or config change after scheduling bumps the generation, which makes this run a
      // no-op.
      if (heartbeatGeneration != generation) {
        return@Runnable
      }

      reconnectRunnable = null
      heartbeat?.let { openHeartbeatSocket(it) }
    }
    handler.postDelayed(reconnectRunnable!!, delayMs)
  }

  private fun stopHeartbeat() {
    // Bumping first invalidates callbacks and reconnect runnables already posted for the old
    // socket.
    heartbeatGeneration += 1
    reconnectRunnable?.let { handler.removeCallbacks(it) }
    reconnectRunnable = null
    reconnectAttempt = 0
    handler.removeCallbacks(heartbeatRunnable)
    // The field is nulled before cancel, so the close callbacks that cancel triggers fail
    // isCurrentSocket and schedule no reconnect.
    val socket = heartbeatWebSocket
    heartbeatWebSocket = null
    heartbeat = null
    socket?.cancel()
  }

  private fun stopServiceState() {
    stopHeartbeat()
    // STOP_FOREGROUND_REMOVE also dismisses the notification.
    stopForeground(STOP_FOREGROUND_REMOVE)
  }

  private fun isClosedSnapshotMessage(text: String): Boolean {
    return try {
      // Any parse error or missing field yields false, so a malformed message never stops the
      // service.
      val envelope = JSONObject(text)
      if (
        envelope.optString("stream") != "state" ||
        envelope.optString("type") != "voice-room.state.snapshot"
      ) {
        return false
      }

      envelope.optJSONObject("payload")
        ?.optJSONObject("room")
        ?.optString("status") == "closed"
    } catch (e: Exception) {
      false
    }
  }

  private fun buildHeartbeatConfig(intent: Intent): HeartbeatConfig? {
    // Missing extras read as false, 0 or empty. takeIf turns an incomplete config into null, which
    // disables the heartbeat.
    if (!intent.getBooleanExtra(EXTRA_HEARTBEAT_ENABLED, false)) {
      return null
    }

    return HeartbeatConfig(
      intervalMs = intent.getLongExtra(EXTRA_HEARTBEAT_INTERVAL_MS, 0),
      roomId = intent.getStringExtra(EXTRA_HEARTBEAT_ROOM_ID).orEmpty(),
      websocketUrl = intent.getStringExtra(EXTRA_HEARTBEAT_WEBSOCKET_URL).orEmpty()
    ).takeIf { it.isValid }
  }

  private fun buildHeartbeatConfig(options: VoiceRoomForegroundServiceOptions): HeartbeatConfig? {
    val source = options.heartbeat
    if (source == null || !source.enabled) {
      return null
    }

    return HeartbeatConfig(
      intervalMs = source.intervalMs,
      roomId = source.roomId,
      websocketUrl = source.websocketUrl
    ).takeIf { it.isValid }
  }

  companion object {
    private const val TAG = "VoiceRoomForegroundService"
    private const val ACTION_START = "expo.modules.voiceroomforegroundservice.action.START"
    private const val ACTION_STOP = "expo.modules.voiceroomforegroundservice.action.STOP"
    private const val CHANNEL_ID = "voice-room-foreground-service"
    private const val NOTIFICATION_ID = 4210
    private const val EXTRA_MICROPHONE_ACTIVE = "microphoneActive"
    private const val EXTRA_ROOM_TITLE = "roomTitle"
    private const val EXTRA_HEARTBEAT_ENABLED = "heartbeatEnabled"
    private const val EXTRA_HEARTBEAT_INTERVAL_MS = "heartbeatIntervalMs"
    private const val EXTRA_HEARTBEAT_ROOM_ID = "heartbeatRoomId"
    private const val EXTRA_HEARTBEAT_WEBSOCKET_URL = "heartbeatWebsocketUrl"

    /**
     * Volatile, so callers on any thread see the value set in onCreate. The companion only reads
     * it and then posts work to that instance's handler.
     */
    @Volatile
    private var instance: VoiceRoomForegroundService? = null

    // Set while a start intent has been sent and onStartCommand has not yet taken it.
    @Volatile
    private var startPending = false

    internal fun start(context: Context, options: VoiceRoomForegroundServiceOptions) {
      // While a start intent is on its way, later calls follow it by intent, so they keep their order.
      val service = instance?.takeUnless { startPending }
      if (service != null) {
        service.handler.post {
          service.applyOptions(options)
        }
        return
      }

      val intent = Intent(context, VoiceRoomForegroundService::class.java).apply {
        action = ACTION_START
        putExtra(EXTRA_MICROPHONE_ACTIVE, options.microphoneActive)
        putExtra(EXTRA_ROOM_TITLE, options.roomTitle)
        // The heartbeat options are flattened into extras, and buildHeartbeatConfig(intent)
        // rebuilds the same config from them.
        putExtra(EXTRA_HEARTBEAT_ENABLED, options.heartbeat?.enabled == true)
        putExtra(EXTRA_HEARTBEAT_INTERVAL_MS, options.heartbeat?.intervalMs ?: 0L)
        putExtra(EXTRA_HEARTBEAT_ROOM_ID, options.heartbeat?.roomId)
        putExtra(EXTRA_HEARTBEAT_WEBSOCKET_URL, options.heartbeat?.websocketUrl)
      }

      // On O and later a service started this way must call startForeground promptly, which
      // onStartCommand does through applyState.
      startPending = true
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
    }

    fun stop(context: Context) {
      // A start still on its way is followed by a stop intent, which onStartCommand takes after it;
      // with neither that nor a running instance there is nothing to stop, and no intent is sent.
      val service = instance?.takeUnless { startPending } ?: run {
        if (startPending) context.startService(Intent(context, VoiceRoomForegroundService::class.java).setAction(ACTION_STOP))
        return
      }
      // Forgotten at once, so a start that follows sends an intent instead of reaching the
      // stopping instance, and the stop leaves the service running for that later start.
      instance = null
      service.handler.post {
        service.stopServiceState()
        service.stopSelf(service.lastStartId)
      }
    }
  }
}

/**
 * Foreground service type: media playback, plus `microphone` while the capture session is active.
 */
internal fun voiceRoomForegroundServiceType(microphoneActive: Boolean): Int =
    if (microphoneActive) {
      // Both types are OR-ed together, so the service keeps media playback while also declaring
      // microphone use.
      ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
    } else {
      ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
    }
