package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/**
 * A hybrid API request, `{"api": ..., "params": {...}}`. JSON numbers in params arrive as Double.
 */
data class HybridRequest(val api: String? = null, val params: Map<String, Any?>? = null)

/**
 * The answer to a request, one shape for both outcomes: `{"api", "code", "message", "data"}`, code
 * 0 with the result's JSON as data, or the failure's code and message with a null data.
 */
object HybridResponse {
    fun success(api: String?, dataJson: String): String = response(api, 0, "", JsonParser.parseString(dataJson))

    fun failure(api: String?, code: Int, message: String): String = response(api, code, message, JsonNull.INSTANCE)

    private fun response(api: String?, code: Int, message: String, data: JsonElement) =
        sharedGson.toJson(JsonObject().apply {
            addProperty("api", api)
            addProperty("code", code)
            addProperty("message", message)
            add("data", data)
        })
}
