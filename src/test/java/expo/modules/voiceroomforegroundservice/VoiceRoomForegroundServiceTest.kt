/*
 * Tests the voice-room foreground service module by calling startAsync, stopAsync and
 * setNotificationChannelName through reactHost under Robolectric, then checking the service's
 * notification, foreground type, heartbeat socket and the order in which stops take effect. A
 * module call only queues a started intent, so each test that needs the service builds it by hand
 * from that intent with a ServiceController and feeds it later intents with startCommand.
 * Heartbeats are observed in one of two ways: over a real OkHttp socket served by MockWebServer,
 * or through FakeSocket, whose open and drop methods fire the service's listener directly so
 * reconnect delays can be measured on the main looper's virtual clock. After each test, tearDown
 * destroys the service, then the React host, then the server.
 */
package expo.modules.voiceroomforegroundservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ServiceInfo
import android.os.Looper.getMainLooper
import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import java.io.IOException
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class VoiceRoomForegroundServiceTest {
  /**
   * Serves the WebSocket upgrade in the first test, and is shut down after every test even when no
   * test used it.
   */
  private val server = MockWebServer()
  /**
   * Each test that builds the service sets this, so tearDown can destroy it; it stays null when no
   * service was built, and the safe call then does nothing.
   */
  private var controller: ServiceController<VoiceRoomForegroundService>? = null
  /**
   * Read afresh on each access; the shadow in notifications counts the notifications that are
   * currently posted.
   */
  private val manager get() = getApplication().getSystemService(NotificationManager::class.java)!!
  private val notifications get() = shadowOf(manager)

  @Before
  fun setUp() {
    // Sets up MainActivity before each test, because every test here reaches the module through
    // reactHost.
    Robolectric.buildActivity(MainActivity::class.java).setup()
  }

  @After
  fun tearDown() {
    controller?.destroy()
    reactHost.destroy()
    server.shutdown()
  }

  @Test
  fun startAsyncKeepsRoomInForegroundWithHeartbeatUntilClosed() {
    // The server fills received with each text frame it gets and serverSockets with its end of
    // each socket, so the test can read heartbeats and later push a snapshot.
    val received = LinkedBlockingQueue<String>()
    val serverSockets = LinkedBlockingQueue<WebSocket>()
    server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
      override fun onOpen(webSocket: WebSocket, response: Response) = serverSockets.put(webSocket)

      override fun onMessage(webSocket: WebSocket, text: String) = received.put(text)
    }))

    val url = server.url("/voice").toString().replaceFirst("http", "ws")
    // A null errorCode means startAsync resolved. With microphoneActive set to true, the
    // foreground type checked below includes the microphone bit.
    assertNull(startAsync(heartbeat(url), microphoneActive = true).errorCode)
    // Android creates the service from the started intent; Robolectric leaves that to the test.
    val intent = shadowOf(getApplication()).nextStartedService
    // Flags 0 and start id 1, the id the first start would have on a device.
    controller = Robolectric.buildService(VoiceRoomForegroundService::class.java, intent).create().startCommand(0, 1)
    val service = controller!!.get()
    val notification = shadowOf(service).lastForegroundNotification
    assertFalse(shadowOf(service).isForegroundStopped)
    assertEquals("voice-room-foreground-service", notification.channelId)
    assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags and Notification.FLAG_ONGOING_EVENT)
    assertEquals(Notification.GROUP_ALERT_SUMMARY, notification.groupAlertBehavior)
    assertEquals(
      ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
      service.foregroundServiceType
    )
    assertEquals(1, notifications.size())

    // The default intervalMs is 100. Frames arrive on OkHttp threads, so onMainUntil idles the
    // looper and polls until each heartbeat shows up.
    repeat(2) {
      val heartbeat = JSONObject(onMainUntil { received.poll() })
      assertEquals("voice-room.command.heartbeat", heartbeat.getString("type"))
      assertEquals("room-7", heartbeat.getString("roomId"))
    }
    // A state-stream snapshot with room status "closed" is what makes the service stop itself.
    serverSockets.take().send(snapshot("closed"))
    // takeIf turns false into null, so onMainUntil keeps waiting until stopSelf has happened.
    onMainUntil { shadowOf(service).isStoppedBySelf.takeIf { it } }
    // Together with the zero count that follows, this shows that the foreground notification was
    // removed on stop, not left behind.
    assertTrue(shadowOf(service).notificationShouldRemoved)
    assertEquals(0, notifications.size())
  }

  @Test
  fun heartbeatSocketRules() {
    // Built without an intent, so the socket factory can be replaced before any connection is
    // made.
    controller = Robolectric.buildService(VoiceRoomForegroundService::class.java).create()
    val service = controller!!.get()
    val sockets = mutableListOf<FakeSocket>()
    // Every connection the service opens goes through this factory, so sockets records each
    // connect and reconnect in order.
    service.webSocketFactory = object : WebSocket.Factory {
      override fun newWebSocket(request: Request, listener: WebSocketListener) = FakeSocket(listener).also { sockets += it }
    }
    val looper = shadowOf(getMainLooper())

    // These three heartbeats are each invalid in one field (zero interval, blank room id, empty
    // URL), so none of them opens a socket.
    startAsync(heartbeat(intervalMs = 0))
    startAsync(heartbeat(roomId = " "))
    startAsync(heartbeat(url = ""))
    assertEquals(0, sockets.size)

    // A second start with the same heartbeat keeps the existing socket uncancelled and only
    // updates the notification title.
    startAsync(heartbeat())
    startAsync(heartbeat(), roomTitle = "Renamed")
    assertEquals(1, sockets.size)
    assertFalse(sockets[0].cancelled)
    assertEquals("Renamed", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

    // Each drop waits longer (1, 2, 4, 8, 16, then 30 s); an open starts heartbeats and resets the wait.
    fun dropAndReconnectAfter(seconds: Long) {
      // Idling 1 ms short of the delay must add no socket, and the last millisecond must add
      // exactly one. For example, with seconds = 4 the test idles 3999 ms, then 1 ms.
      val count = sockets.size
      sockets.last().drop()
      looper.idleFor(Duration.ofMillis(seconds * 1000 - 1))
      assertEquals(count, sockets.size)
      looper.idleFor(Duration.ofMillis(1))
      assertEquals(count + 1, sockets.size)
    }
    // The two trailing 30s show that the wait stays at its cap instead of growing further.
    listOf(1L, 2, 4, 8, 16, 30, 30).forEach(::dropAndReconnectAfter)
    // After an open, heartbeats are sent at once, and the next drop waits only 1 s again.
    sockets.last().open()
    assertTrue(sockets.last().sent.isNotEmpty())
    dropAndReconnectAfter(1)

    val socket = sockets.last().apply { open() }
    val otherStream = """{"stream":"command","type":"voice-room.state.snapshot","payload":{"room":{"status":"closed"}}}"""
    // Malformed JSON, an "open" snapshot, and a "closed" snapshot on the command stream must all
    // leave the service running and the socket open; only a closed snapshot on the state stream
    // ends the room.
    listOf("{not json", snapshot("open"), otherStream).forEach { socket.listener.onMessage(socket, it) }
    looper.idle()
    assertFalse(shadowOf(service).isStoppedBySelf)
    assertFalse(socket.cancelled)

    // await returns the finished call, so the stop, the socket cancel and the notification removal
    // can be asserted straight after it.
    reactHost.call("VoiceRoomForegroundService.stopAsync").await()
    assertTrue(shadowOf(service).isStoppedBySelf)
    assertTrue(socket.cancelled)
    assertEquals(0, notifications.size())
  }

  @Test
  fun aStopAndAStartInQuickSuccessionTakeEffectInTheirOrder() {
    val app = shadowOf(getApplication())
    fun stop() = reactHost.call("VoiceRoomForegroundService.stopAsync").await()
    // Hands the next pending started intent to the existing service with the given start id, the
    // way Android delivers a queued command.
    fun deliver(startId: Int) = controller!!.withIntent(app.nextStartedService).startCommand(0, startId)

    // A stop before the first start has created the service is sent after that start, and ends it.
    startAsync(heartbeat(intervalMs = 0))
    stop()
    controller = Robolectric.buildService(VoiceRoomForegroundService::class.java, app.nextStartedService).create().startCommand(0, 1)
    // The second pending intent is the stop, so stopAsync is delivered as a started intent and
    // runs after the start with id 1.
    deliver(2)
    assertTrue(shadowOf(controller!!.get()).isStoppedBySelf)
    assertEquals(0, notifications.size())
    // Destroyed here so the second scenario builds a new service.
    controller!!.destroy()

    // Leaving one room and joining the next before the service is gone: the start is sent anew, and the stop leaves
    // the service to it.
    startAsync(heartbeat(intervalMs = 0), roomTitle = "First")
    controller = Robolectric.buildService(VoiceRoomForegroundService::class.java, app.nextStartedService).create().startCommand(0, 1)
    stop()
    startAsync(heartbeat(intervalMs = 0), roomTitle = "Second")
    shadowOf(getMainLooper()).idle()
    // stopSelfId 1 means the service stopped only up to start id 1, which leaves the pending start
    // with id 2 able to keep it alive.
    assertEquals(1, shadowOf(controller!!.get()).stopSelfId)
    deliver(2)
    // Delivering start id 2 shows the second room's title on the single notification that remains.
    assertEquals("Second", shadowOf(controller!!.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(1, notifications.size())
  }

  @Test
  fun stopAsyncWithoutRunningServiceSendsNothing() {
    // With no service running, stopAsync still resolves without error, and it neither starts nor
    // stops a service.
    assertNull(reactHost.call("VoiceRoomForegroundService.stopAsync").await().errorCode)
    assertNull(shadowOf(getApplication()).nextStartedService)
    assertNull(shadowOf(getApplication()).nextStoppedService)
  }

  @Test
  fun notificationChannelNameRules() {
    val channelId = "voice-room-foreground-service"
    // A channel created beforehand with the name "Old" and high importance.
    manager.createNotificationChannel(NotificationChannel(channelId, "Old", NotificationManager.IMPORTANCE_HIGH))

    // A blank name is ignored, and " Lounge " is stored trimmed. Renaming keeps the channel's
    // existing importance.
    setChannelName("  ")
    assertEquals("Old", manager.getNotificationChannel(channelId).name)
    setChannelName(" Lounge ")
    assertEquals("Lounge", manager.getNotificationChannel(channelId).name)
    assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(channelId).importance)

    // The service's channel check uses the stored name, not the bundled default.
    controller = Robolectric.buildService(VoiceRoomForegroundService::class.java).create()
    assertEquals("Lounge", manager.getNotificationChannel(channelId).name)
  }

  /**
   * Passes the name as the call's only argument.
   */
  private fun setChannelName(name: String) =
    reactHost.call("VoiceRoomForegroundService.setNotificationChannelName", JSONArray(listOf(name))).await()

  /**
   * Wraps roomTitle, microphoneActive and the heartbeat map into one JSON object, which is the
   * call's only argument.
   */
  private fun startAsync(heartbeat: Map<String, Any>, roomTitle: String = "Lounge", microphoneActive: Boolean = false) =
    reactHost.call(
      "VoiceRoomForegroundService.startAsync",
      JSONArray(listOf(JSONObject(mapOf("roomTitle" to roomTitle, "microphoneActive" to microphoneActive, "heartbeat" to heartbeat))))
    ).await()

  /**
   * The defaults form a valid heartbeat, so each test can change just the one field it is
   * checking.
   */
  private fun heartbeat(url: String = "ws://127.0.0.1:1/voice", roomId: String = "room-7", intervalMs: Long = 100) =
    mapOf("enabled" to true, "websocketUrl" to url, "roomId" to roomId, "intervalMs" to intervalMs)

  /**
   * The state-stream snapshot that the service watches for the room's status.
   */
  private fun snapshot(status: String) =
    """{"stream":"state","type":"voice-room.state.snapshot","payload":{"room":{"status":"$status"}}}"""

  /** Idles the main looper in small steps, waiting for OkHttp's threads, until [value] gives a result. */
  private fun <T : Any> onMainUntil(value: () -> T?): T {
    // Runs up to 500 rounds, each idling 20 ms of virtual time and sleeping 10 ms of real time, so
    // it gives up after about 5 s of real waiting.
    repeat(500) {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
      value()?.let { return it }
      Thread.sleep(10)
    }
    throw AssertionError("Nothing arrived")
  }

  /**
   * An in-memory WebSocket that records sent text and cancellation and holds the listener the
   * service passed, so the test can fire its callbacks.
   */
  private class FakeSocket(val listener: WebSocketListener) : WebSocket {
    val sent = mutableListOf<String>()
    var cancelled = false
    private val request = Request.Builder().url("ws://127.0.0.1:1/voice").build()

    fun open() {
      // Delivers onOpen with a 101 response built on the fixed request, then idles the main looper
      // so the service's work from the open, such as sending heartbeats, has run before the test
      // checks sent.
      listener.onOpen(this, Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(101).message("").build())
      shadowOf(getMainLooper()).idle()
    }

    /**
     * A failure with no response, which the service treats as a dropped connection and answers by
     * scheduling a reconnect.
     */
    fun drop() = listener.onFailure(this, IOException("dropped"), null)

    override fun request() = request

    override fun queueSize() = 0L

    /**
     * Text sends always report success. Binary sends report failure, and close reports true
     * without calling the listener.
     */
    override fun send(text: String) = sent.add(text)

    override fun send(bytes: ByteString) = false

    override fun close(code: Int, reason: String?) = true

    override fun cancel() {
      cancelled = true
    }
  }
}
