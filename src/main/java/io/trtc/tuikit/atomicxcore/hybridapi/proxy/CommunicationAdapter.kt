/*
 * Bridges JSON requests named "communication.*" to the Tencent IM SDK for chat, history, receipts
 * and groups, and to TRTC for an audio-call room. handle() parses each request and dispatches it
 * to the matching SDK call. The SDK callback comes back through the reply closure as a JSON string
 * {api, code, message, data}. IM and RTC listeners turn SDK callbacks into event maps for emit.
 * Both replies and events are posted to the main looper. RTC state lives in joining, active and
 * leaving: join() sets joining, onEnterRoom moves it to active, a "leave" request queues in
 * leaving, and onExitRoom clears all three.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.util.UUID

internal class CommunicationAdapter(
    context: Context,
    private val emit: (Map<String, Any?>) -> Unit
) {
    /**
     * serializeNulls keeps null entries such as "data": null or "text": null in the replies
     * instead of dropping the keys.
     */
    private val gson = GsonBuilder().serializeNulls().create()
    private val main = Handler(Looper.getMainLooper())
    private val im = V2TIMManager.getInstance()
    private val messages = V2TIMManager.getMessageManager()
    private val conversations = V2TIMManager.getConversationManager()
    private val rtc = TRTCCloud.sharedInstance(context)
    private var listening = false
    /**
     * While true, each received message event carries isOfflineSync=true. Only onSyncServerFinish
     * clears it; a sync start, a sync failure and listen(false) set it back to true.
     */
    private var syncing = true
    /**
     * Reply of the join request waiting for onEnterRoom. It is non-null only between join() and
     * the first enter or exit callback.
     */
    private var joining: ((Int, String, Any?) -> Unit)? = null
    private var active = false
    /**
     * Replies of every leave request made since exitRoom was called. They are all answered
     * together by the next onExitRoom.
     */
    private val leaving = mutableListOf<(Int, String, Any?) -> Unit>()

    private val messageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            // The custom element bytes are read as UTF-8 JSON. fields() returns an empty map for
            // null or malformed data, so any non-JSON payload simply fails the typing check below.
            val fields = fields(msg.customElem?.data?.toString(Charsets.UTF_8))
            if (fields["communicationTyping"] is Boolean) {
                // A non-empty group ID wins; otherwise the sender-side user ID names the
                // one-to-one conversation.
                val conversationId = msg.groupID?.takeIf { it.isNotEmpty() } ?: msg.userID
                event(mapOf("type" to "typing", "conversationId" to conversationId,
                    "conversationType" to if (msg.groupID.isNullOrEmpty()) "chat" else "group",
                    "typing" to fields["communicationTyping"], "from" to msg.sender,
                    "attributes" to fields(msg.cloudCustomData)))
            } else if (msg.textElem != null || msg.imageElem != null) {
                // Only text and image messages become message events. Custom messages without a
                // boolean communicationTyping flag are dropped.
                event(mapOf("type" to "message", "message" to message(msg), "isOfflineSync" to syncing))
            }
        }

        override fun onRecvC2CReadReceipt(receiptList: MutableList<V2TIMMessageReceipt>) {
            receiptList.forEach {
                event(
                    mapOf(
                        "type" to "read",
                        "conversationId" to it.userID,
                        "timestamp" to it.timestamp * 1_000
                    )
                )
            }
        }
    }

    private val conversationListener = object : V2TIMConversationListener() {
        override fun onSyncServerStart() {
            syncing = true
        }

        override fun onSyncServerFinish() {
            syncing = false
        }

        override fun onSyncServerFailed() {
            syncing = true
        }
    }

    private val sdkListener = object : V2TIMSDKListener() {
        // Both the connecting and the failed states are reported as "disconnected"; only
        // onConnectSuccess reports "connected".
        override fun onConnecting() { event(mapOf("type" to "connection", "state" to "disconnected")) }
        override fun onConnectSuccess() { event(mapOf("type" to "connection", "state" to "connected")) }
        override fun onConnectFailed(code: Int, error: String?) { event(mapOf("type" to "connection", "state" to "disconnected")) }
        override fun onKickedOffline() { event(mapOf("type" to "connection", "state" to "kickedOffline")) }
        override fun onUserSigExpired() { event(mapOf("type" to "connection", "state" to "tokenDidExpire")) }
    }

    private val rtcListener = object : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            // Enter callbacks that arrive with no pending join are ignored.
            val reply = joining ?: return
            joining = null
            // A positive result is treated as success; otherwise the result is passed on as the
            // reply code. active is set even when a leave is already queued, so the join is
            // answered as cancelled, local audio is never started, and onExitRoom still finds
            // state to tear down.
            if (result > 0) {
                active = true
                if (leaving.isEmpty()) {
                    rtc.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
                    reply(0, "", null)
                    event(mapOf("type" to "rtc", "name" to "joined"))
                } else {
                    reply(-1, "RTC_JOIN_CANCELLED", null)
                }
            } else {
                reply(result.toInt(), "RTC_JOIN_FAILED", null)
                // When a leave is queued, the listener must stay attached so that onExitRoom can
                // answer it. With active false and joining null, only the non-empty leaving list
                // lets that exit through the guard below.
                if (leaving.isEmpty()) rtc.removeListener(this)
            }
        }

        override fun onExitRoom(reason: Int) {
            // Stray exits are ignored when nothing is in progress, for example after a failed join
            // whose listener had no leave waiting.
            if (!active && joining == null && leaving.isEmpty()) return
            active = false
            val reply = joining
            joining = null
            reply?.invoke(-1, "RTC_JOIN_CANCELLED", null)
            rtc.removeListener(this)
            // The list is copied and emptied before the replies run, so the adapter is already
            // idle when they and the "left" event are delivered, and a later leave is answered
            // immediately.
            leaving.toList().also { leaving.clear() }.forEach { it(0, "", null) }
            event(mapOf("type" to "rtc", "name" to "left", "reason" to reason))
        }

        override fun onRemoteUserEnterRoom(userId: String) {
            event(mapOf("type" to "rtc", "name" to "remoteJoined", "userId" to userId))
        }

        override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
            event(mapOf("type" to "rtc", "name" to "remoteLeft", "userId" to userId))
        }

        override fun onConnectionLost() {
            event(mapOf("type" to "rtc", "name" to "connection", "state" to "reconnecting"))
        }

        // A reconnect attempt is reported exactly like a lost connection, as state "reconnecting".
        override fun onTryToReconnect() = onConnectionLost()

        override fun onConnectionRecovery() {
            event(mapOf("type" to "rtc", "name" to "connection", "state" to "connected"))
        }

        // Only the first remote user's quality is forwarded, and 0 is sent when the list is empty.
        override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {
            event(
                    mapOf(
                            "type" to "rtc",
                            "name" to "network",
                            "localQuality" to localQuality.quality,
                            "remoteQuality" to (remoteQuality.firstOrNull()?.quality ?: 0)
                    )
            )
        }

        override fun onAudioRouteChanged(route: Int, fromRoute: Int) {
            event(mapOf("type" to "rtc", "name" to "audioRoute", "route" to route))
        }

        // Bytes are widened to unsigned values so the JSON array holds 0..255; a byte of -1
        // becomes 255.
        override fun onRecvCustomCmdMsg(userId: String, cmdID: Int, seq: Int, message: ByteArray) {
            event(
                mapOf(
                    "type" to "rtc",
                    "name" to "data",
                    "userId" to userId,
                    "cmdId" to cmdID,
                    "data" to message.map { it.toInt() and 255 }
                )
            )
        }

        override fun onError(code: Int, message: String?, extra: Bundle?) {
            event(
                mapOf(
                    "type" to "rtc",
                    "name" to "error",
                    "code" to code,
                    "message" to (message ?: "")
                )
            )
        }
    }

    private fun event(map: Map<String, Any?>) {
        // SDK callbacks may arrive on any thread; posting makes emit run on the main thread in
        // posting order.
        main.post { emit(map) }
    }

    /**
     * Returns false only when the text is not a JSON object or its "api" does not start with
     * "communication.", which leaves the request to other handlers. Every claimed request returns
     * true, even when it is answered with an error code.
     */
    fun handle(json: String, callback: (String) -> Unit): Boolean {
        val root = try {
            JsonParser.parseString(json).asJsonObject
        } catch (e: Exception) {
            return false
        }
        val api = root.getText("api")
        if (!api.startsWith("communication.")) return false
        // Replies are serialized to JSON and delivered on the main thread.
        val reply: (Int, String, Any?) -> Unit = { code, message, data ->
            main.post{callback(
                gson.toJson(
                    mapOf(
                        "api" to api,
                        "code" to code,
                        "message" to message,
                        "data" to data
                    )
                )
            )}
        }
        // Errors thrown synchronously here, such as a failed require, a wrong JSON type or a
        // missing array, become INVALID_COMMUNICATION_REQUEST. Errors inside later SDK callbacks
        // are not caught by this block.
        try {
            // A missing or null "params" gives an empty object. Its text lookups then return "",
            // which makes the isNotEmpty checks fail.
            val p = root.obj("params")
            when (api.removePrefix("communication.")) {
                "insertFailed", "sendText", "sendImage", "typing" -> send(api, p, reply)
                "history" -> history(p, reply)
                "previews" -> {
                    // Conversation IDs are prefixed by type: {conversationType:"group",
                    // conversationId:"g1"} gives "group_g1", and any other type gives "c2c_" plus
                    // the ID.
                    val ids = p.getAsJsonArray("conversationIds")?.map {
                        it.asJsonObject.let { c -> (if (c.getText("conversationType") == "group") "group_" else "c2c_") + c.getText("conversationId") }
                    } ?: emptyList()
                    // An empty or absent list is answered at once without calling the SDK.
                    if (ids.isEmpty()) reply(0, "", emptyList<Map<String, Any?>>())
                    else conversations.getConversationList(ids, value(reply) { list ->
                        list.map {
                            mapOf(
                                "conversationId" to (it.groupID?.takeIf(String::isNotEmpty)
                                    ?: it.userID),
                                "lastMessage" to it.lastMessage?.let(::message),
                                "unreadCount" to it.unreadCount
                            )
                        }
                    })
                }
                "join" -> join(p, reply)
                "leave" -> {
                    // Leaving while idle succeeds immediately without touching TRTC.
                    if (!active && joining == null) reply(0, "", null)
                    else {
                        leaving.add(reply)
                        // Only the first queued leave stops audio and calls exitRoom. Later ones
                        // just wait for the same onExitRoom.
                        if (leaving.size == 1) {
                            rtc.stopLocalAudio()
                            rtc.exitRoom()
                        }
                    }
                }
                "translate" -> {
                    // Returning right after the error reply keeps the outer catch from sending a
                    // second reply for the same request.
                    val list = try {
                        listOf(p.getText("text"))
                    } catch (e: Exception) {
                        reply(-1, "INVALID_COMMUNICATION_REQUEST", null)
                        return true
                    }
                    // The source language is "auto". The SDK result is a map keyed by the original
                    // text, so a missing entry yields an empty translatedText.
                    messages.translateText(
                        list,
                        "auto",
                        p.getText("targetLanguage"),
                        value(reply) { mapOf("translatedText" to (it[p.getText("text")] ?: "")) })
                }
                "markRead" -> {
                    val id = p.getText("conversationId").also { require(it.isNotEmpty()) }
                    // Built the same way as in "previews", for example "c2c_u1" for a chat with
                    // u1.
                    val full = (if (p.getText("conversationType") == "group") "group_" else "c2c_") + id
                    conversations.cleanConversationUnreadMessageCount(full, 0, 0, done(reply))
                }
                "markMessagesRead" -> markMessagesRead(p, reply)
                "joinGroup", "quitGroup" -> {
                    val group = p.getText("groupId").also { require(it.isNotEmpty()) }
                    // The dispatch key cannot tell joinGroup from quitGroup, so the full api name
                    // decides. Joining sends an empty request message.
                    if (api.endsWith(".joinGroup")) im.joinGroup(group, "", done(reply))
                    else im.quitGroup(group, done(reply))
                }
                "mute" -> if (active && leaving.isEmpty()) {
                    rtc.muteLocalAudio(p.bool("muted"))
                    reply(0, "", null)
                } else reply(-1, "RTC_NOT_ACTIVE", null)
                "speaker" -> if (active && leaving.isEmpty()) {
                    rtc.setAudioRoute(
                        if (p.bool(
                                "enabled"
                            )
                        ) TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER else TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE
                    )
                    reply(0, "", null)
                } else reply(-1, "RTC_NOT_ACTIVE", null)
                "suspendAudio" -> if (active && leaving.isEmpty()) {
                    val suspended = p.bool("suspended")
                    // Suspending mutes both directions. When not suspended, local audio still
                    // follows "muted": suspended=false and muted=true leaves the mic muted and
                    // remote audio playing.
                    rtc.muteLocalAudio(suspended || p.bool("muted"))
                    rtc.muteAllRemoteAudio(suspended)
                    reply(0, "", null)
                } else reply(-1, "RTC_NOT_ACTIVE", null)
                else -> reply(-1, "UNSUPPORTED_COMMUNICATION_METHOD", null)
            }
        } catch (e: Exception) {
            reply(-1, "INVALID_COMMUNICATION_REQUEST", null)
        }
        // true means the request was claimed. The reply itself may come later from an SDK
        // callback.
        return true
    }

    fun listen(enabled: Boolean) {
        // Repeated calls with the same value are no-ops, so each listener is added or removed at
        // most once per change.
        if (enabled == listening) return
        listening = enabled
        if (enabled) {
            messages.addAdvancedMsgListener(messageListener)
            im.addIMSDKListener(sdkListener)
            conversations.addConversationListener(conversationListener)
        } else {
            messages.removeAdvancedMsgListener(messageListener)
            im.removeIMSDKListener(sdkListener)
            conversations.removeConversationListener(conversationListener)
            // The next enable starts in offline-sync mode until the SDK reports a finished sync.
            syncing = true
        }
    }

    private fun send(api: String, p: JsonObject, reply: (Int, String, Any?) -> Unit) {
        val id = p.getText("conversationId").also { require(it.isNotEmpty()) }
        val group = p.getText("conversationType") == "group"
        // Typing, image and insertFailed are chosen from the api suffix; insertFailed and sendText
        // both fall through to a text message.
        val typing = api.endsWith(".typing")
        val msg = when {
            // The payload {"communicationTyping": typing} is the shape that onRecvNewMessage
            // checks for; typing defaults to true.
            typing -> messages.createCustomMessage(
                gson.toJson(
                    mapOf(
                        "communicationTyping" to p.bool(
                            "typing",
                            true
                        )
                    )
                ).toByteArray(), "", byteArrayOf()
            )

            api.endsWith(".sendImage") -> messages.createImageMessage(p.getText("path").also { require(it.isNotEmpty()) }
                .let { if (it.startsWith("file://")) Uri.parse(it).path else it })

            else -> messages.createTextMessage(p.getText("text"))
        }

        // Attributes travel in cloudCustomData as JSON, "{}" when absent, and come back as
        // "attributes" through fields().
        msg.cloudCustomData = gson.toJson(p.obj("attributes"))
        if (api.endsWith(".insertFailed")) {
            // These local fields make message() report the stored message as failed and keep the
            // caller's clientMessageId, or a random UUID, and timestamp, or the current time in
            // milliseconds.
            msg.localCustomData = gson.toJson(
                mapOf(
                    "failed" to true,
                    "clientMessageId" to p.getText("clientMessageId", UUID.randomUUID().toString()),
                    "timestamp" to (p.get("timestamp")?.takeUnless { it.isJsonNull }?.asDouble ?: System.currentTimeMillis().toDouble())
                )
            )
            val callback = value<V2TIMMessage>(reply) { message(it) }
            // The message is stored locally only, never sent, under the logged-in user, or "" when
            // nobody is logged in.
            if (group) messages.insertGroupMessageToLocalStorage(
                msg,
                id,
                im.loginUser ?: "",
                callback
            )
            else messages.insertC2CMessageToLocalStorage(msg, id, im.loginUser ?: "", callback)
            return
        }

        // Push defaults to suppressed for typing messages and allowed otherwise, unless
        // "suppressPush" says otherwise.
        val offline = V2TIMOfflinePushInfo().apply { disablePush(p.bool("suppressPush", typing)) }
        // Typing messages are sent online-only. Exactly one of the receiver and group arguments is
        // set, according to the conversation type.
        messages.sendMessage(
            msg,
            if (group) null else id,
            if (group) id else null,
            V2TIMMessage.V2TIM_PRIORITY_NORMAL,
            typing,
            offline,
            object : V2TIMSendCallback<V2TIMMessage> {
                // A typing send replies with null data; other sends return the mapped message.
                override fun onSuccess(value: V2TIMMessage) =
                    reply(0, "", if (typing) null else message(value))

                override fun onError(code: Int, desc: String?) = reply(code, desc ?: "", null)
                override fun onProgress(progress: Int) {}
            })
    }

    private fun history(p: JsonObject, reply: (Int, String, Any?) -> Unit) {
        val id = p.getText("conversationId").also { require(it.isNotEmpty()) }
        val options = V2TIMMessageListGetOption().apply {
            if (p.getText("conversationType") == "group") groupID = id else userID = id
            // The limit defaults to 30 and is clamped: 500 becomes 100, and 0 or a negative value
            // becomes 1.
            count = p.int("limit", 30).coerceIn(1, 100)
            getType =
                if (p.bool("local")) V2TIMMessageListGetOption.V2TIM_GET_LOCAL_OLDER_MSG else V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
        }
        // Shared by both paths below. The returned cursor is the msgID of the last message in the
        // page, or null when the page is empty.
        fun fetch() = messages.getHistoryMessageList(options, value(reply) { list ->
            mapOf(
                "messages" to list.map(::message),
                "cursor" to list.lastOrNull()?.msgID
            )
        })
        val cursor = p.getText("cursor")
        // Without a cursor the page is fetched from the conversation's newest end.
        if (cursor.isEmpty()) return fetch()

        messages.findMessages(listOf(cursor), object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(list: List<V2TIMMessage>) {
                val cursorMessage = list.firstOrNull()
                // A cursor from another conversation or of the other type is rejected rather than
                // paging a different history.
                if (cursorMessage == null || !matches(cursorMessage, id, p.getText("conversationType") == "group")) {
                    reply(-1, "HISTORY_CURSOR_NOT_FOUND", null)
                    return
                }
                // Paging continues from the resolved cursor message.
                options.setLastMsg(cursorMessage)
                fetch()
            }

            override fun onError(code: Int, desc: String?) =
                reply(code, desc ?: "", null)
        })
    }

    /**
     * Type and ID must both agree. A chat message with userID "u1" matches id "u1" with
     * group=false, but a group message never matches a chat request.
     */
    private fun matches(message: V2TIMMessage, id: String, group: Boolean): Boolean {
        val messageIsGroup = message.groupID?.isNotEmpty() == true
        return messageIsGroup == group && (if (messageIsGroup) {
            message.groupID
        } else {
            message.userID
        } == id)
    }

    private fun markMessagesRead(p: JsonObject, reply: (Int, String, Any?) -> Unit) {
        val id = p.getText("conversationId").also { require(it.isNotEmpty()) }
        // The set removes duplicate IDs, and each must be non-empty. A missing array throws, and
        // handle() turns that into INVALID_COMMUNICATION_REQUEST.
        val ids = requireNotNull(p.getAsJsonArray("messageIds")).map { it.asString }.toSet()
            .onEach { require(it.isNotEmpty()) }
        if (ids.isEmpty()) {
            reply(0, "", null)
        } else {
            messages.findMessages(ids.toList(), object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(list: List<V2TIMMessage>) {
                    // Every requested ID must be found; one missing message fails the whole
                    // request.
                    if (list.map { it.msgID }.toSet() != ids) {
                        reply(-1, "READ_MESSAGE_NOT_FOUND", null)
                    } else if (list.any { !matches(it, id, p.getText("conversationType") == "group") }) {
                        reply(-1, "READ_MESSAGE_NOT_FOUND", null)
                    } else {
                        // Updates are collected first and written only after every message has
                        // parsed. One malformed localCustomData therefore leaves every message in
                        // the request unchanged.
                        val updates = mutableListOf<Pair<V2TIMMessage, String>>()
                        for (message in list) {
                            val fields = try {
                                val text = message.localCustomData
                                if (text.isNullOrEmpty()) JsonObject() else JsonParser.parseString(text).asJsonObject
                            } catch (e: Exception) {
                                reply(-1, "LOCAL_MESSAGE_DATA_INVALID", null)
                                return
                            }
                            // Only messages without a boolean true flag are rewritten, so
                            // {"failed":true} becomes {"failed":true,"communicationRead":true},
                            // and messages already marked are skipped.
                            if (fields.get("communicationRead")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean != true) {
                                fields.addProperty("communicationRead", true)
                                updates += message to gson.toJson(fields)
                            }
                        }
                        updates.forEach { it.first.localCustomData = it.second }
                        reply(0, "", null)
                    }
                }

                override fun onError(code: Int, desc: String?) =
                    reply(code, desc ?: "", null)
            })
        }
    }

    /**
     * Null input, malformed JSON or a non-object all yield an empty map. Gson turns JSON numbers
     * into Double here.
     */
    private fun fields(json: String?) =
        runCatching { gson.fromJson(json, Map::class.java) as? Map<String, Any?> }.getOrNull()
            ?: emptyMap()

    private fun message(msg: V2TIMMessage): Map<String, Any?> {
        val local = fields(msg.localCustomData)
        val isGroup = !msg.groupID.isNullOrEmpty()
        val cid = if (isGroup) msg.groupID else msg.userID
        // Only the first entry of the image list is reported.
        val image = msg.imageElem?.imageList?.firstOrNull()?.let {
            mapOf(
                "uri" to it.url,
                "width" to it.width,
                "height" to it.height,
                "fileSize" to it.size
            )
        }
        // Local fields written by insertFailed override the SDK's ID and timestamp. "to" is the
        // conversation for own messages and the logged-in user for received ones. A local failed
        // flag forces status "failed" whatever the SDK status is.
        return mapOf(
            "id" to (local["clientMessageId"] ?: msg.msgID),
            "sdkMessageId" to (msg.msgID ?: ""),
            "isRead" to msg.isRead,
            "localRead" to (local["communicationRead"] == true),
            "conversationId" to cid,
            "conversationType" to if (isGroup) "group" else "chat",
            "from" to (msg.sender ?: ""),
            "to" to if (msg.isSelf) cid else im.loginUser,
            "text" to msg.textElem?.text,
            "image" to image,
            "attributes" to fields(msg.cloudCustomData),
            "timestamp" to (local["timestamp"] ?: msg.timestamp * 1_000),
            "status" to if (local["failed"] == true || msg.status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL) "failed" else if (msg.status == V2TIMMessage.V2TIM_MSG_STATUS_SENDING) "sending" else "succeeded",
            "direction" to if (msg.isSelf) "send" else "receive"
        )
    }

    /**
     * Adapts a result-less IM callback to the reply contract: code 0 on success, and the SDK code
     * and description, "" when null, on error.
     */
    private fun done(reply: (Int, String, Any?) -> Unit) = object : V2TIMCallback {
        override fun onSuccess() = reply(0, "", null)
        override fun onError(code: Int, desc: String?) = reply(code, desc ?: "", null)
    }

    /**
     * Like done(), but success passes the SDK result through value() to build the reply data.
     */
    private fun <T> value(reply: (Int, String, Any?) -> Unit, value: (T) -> Any?) =
        object : V2TIMValueCallback<T> {
            override fun onSuccess(t: T) = reply(0, "", value(t))
            override fun onError(code: Int, desc: String?) = reply(code, desc ?: "", null)
        }

    private fun join(p: JsonObject, reply: (Int, String, Any?) -> Unit) {
        // Only one join, room or pending leave may exist at a time.
        if (active || joining != null || leaving.isNotEmpty()) {
            reply(-1, "RTC_MEDIA_BUSY", null)
            return
        }
        val params = TRTCCloudDef.TRTCParams().apply {
            sdkAppId = p.int("sdkAppId", 0)
            userId = p.getText("userId")
            userSig = p.getText("userSig")
            strRoomId = p.getText("roomId")
        }
        // The check runs before joining is set, so a request with missing credentials or an
        // sdkAppId of 0 throws without leaving any RTC state behind.
        require(
            params.sdkAppId > 0 && params.userId.isNotEmpty() && params.userSig.isNotEmpty() && params.strRoomId.isNotEmpty()
        )
        joining = reply
        // The listener is attached before enterRoom so that onEnterRoom can answer the stored
        // reply.
        rtc.addListener(rtcListener)
        rtc.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
    }

    /**
     * A missing key or JSON null gives the fallback. A number is returned in its string form, and
     * an object or array throws inside handle()'s catch.
     */
    private fun JsonObject.getText(name: String, fallback: String = "") =
        get(name)?.takeUnless { it.isJsonNull }?.asString ?: fallback

    /**
     * A missing or null key gives an empty object, and a non-object value throws.
     */
    private fun JsonObject.obj(name: String) =
        get(name)?.takeUnless { it.isJsonNull }?.asJsonObject ?: JsonObject()

    private fun JsonObject.bool(name: String, fallback: Boolean = false) =
        get(name)?.takeUnless { it.isJsonNull }?.asBoolean ?: fallback

    /**
     * Non-numeric values throw; a missing key or JSON null gives the fallback.
     */
    private fun JsonObject.int(name: String, fallback: Int) =
        get(name)?.takeUnless { it.isJsonNull }?.asInt ?: fallback
}
