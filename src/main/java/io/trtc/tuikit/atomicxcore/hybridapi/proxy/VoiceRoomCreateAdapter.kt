/*
 * Handles hybrid createLive requests whose liveInfo asks for seat layout template 70 with exactly
 * 10 seats. It builds a LiveInfo from the request map and passes it to LiveListStore's shared
 * createLive. Requests with another api, no liveInfo map or another template return false, so
 * another handler can try them.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * Native handler for the Hybrid createLive request when it asks for the
 * audio salon layout (template 70); other templates are left unhandled.
 */
object VoiceRoomCreateAdapter {
    fun handle(json: String, completion: (String) -> Unit): Boolean {
        val request = try {
            sharedGson.fromJson(json, HybridRequest::class.java)
        } catch (_: Exception) {
            null
        }
        if (request == null) {
            return false
        }

        if (request.api != "createLive") {
            return false
        }
        val liveInfoMap = request.params?.get("liveInfo") as? Map<*, *> ?: return false
        // Reading the value through Number accepts any numeric type, so a value such as 70.0
        // becomes 70.
        val seatLayoutTemplateID = (liveInfoMap["seatLayoutTemplateID"] as? Number)?.toInt()
        if (seatLayoutTemplateID != 70) {
            return false
        }
        val maxSeatCount = (liveInfoMap["maxSeatCount"] as? Number)?.toInt()
        // A maxSeatCount of 8, or a blank liveID, answers INVALID_VOICE_CONFIG and still returns
        // true, because the request was claimed.
        if (maxSeatCount == null || maxSeatCount != 10 || (liveInfoMap["liveID"] as? String).isNullOrBlank()) {
            completion(
                HybridResponse.failure(
                    request.api,
                    -1,
                    "INVALID_VOICE_CONFIG",
                ),
            )
            return true
        }
        // The map is written back to JSON and read as a LiveInfo, and its seat template is then
        // replaced with one built from the checked seat count.
        val liveInfo = sharedGson.fromJson(sharedGson.toJson(liveInfoMap), LiveInfo::class.java)
        liveInfo.seatTemplate = SeatLayoutTemplate.AudioSalon(maxSeatCount)
        // The method returns true before createLive finishes, and completion is called later from
        // one of these callbacks.
        LiveListStore.shared().createLive(liveInfo, object : LiveInfoCompletionHandler {
            override fun onSuccess(liveInfo: LiveInfo) {
                completion(HybridResponse.success(request.api, sharedGson.toJson(liveInfo)))
            }

            override fun onFailure(code: Int, desc: String) {
                completion(HybridResponse.failure(request.api, code, desc))
            }
        })
        return true
    }
}
