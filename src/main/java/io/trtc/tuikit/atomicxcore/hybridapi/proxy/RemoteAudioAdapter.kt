/*
 * Handles the hybrid muteRemoteAudio request by parsing the JSON into a HybridRequest, checking
 * its userID and muted params, and then calling the shared TRTCCloud instance. It returns false
 * when the JSON can't be parsed or names another api, so that another handler can try it. It
 * returns true once it has answered through completion.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import android.content.Context
import com.tencent.trtc.TRTCCloud
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * Native handler for the Hybrid muteRemoteAudio request.
 */
object RemoteAudioAdapter {
    fun handle(
        context: Context,
        json: String,
        completion: (String) -> Unit,
    ): Boolean {
        val request = try {
            sharedGson.fromJson(json, HybridRequest::class.java)
        } catch (_: Exception) {
            null
        }
        if (request == null) {
            return false
        }

        if (request.api != "muteRemoteAudio") {
            return false
        }
        // Each cast gives null when the param is missing or has another type, so a muted sent as
        // the string "true" is rejected.
        val userId = request.params?.get("userID") as? String
        val muted = request.params?.get("muted") as? Boolean
        if (userId.isNullOrBlank() || muted == null) {
            completion(
                HybridResponse.failure(
                    request.api,
                    -1,
                    "INVALID_REMOTE_AUDIO_REQUEST",
                ),
            )
            return true
        }
        TRTCCloud.sharedInstance(context).muteRemoteAudio(userId, muted)
        // Success is reported right after the call, with an empty JSON object as the result.
        completion(HybridResponse.success(request.api, "{}"))
        return true
    }
}
