/*
 * Identifies a hybrid listener registration by type, store, name and optional room and listener
 * IDs, and writes it out as a JSON string with the shared Gson instance.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

data class HybridListenerKey(
    val type: String,
    val store: String,
    val name: String,
    val roomID: String?,
    val listenerID: String? = null,
) {
    /**
     * Builds the JSON object by hand so that a null roomID or listenerID is added as an explicit
     * JsonNull value.
     */
    fun toJson(): String {
        val obj = JsonObject().apply {
            addProperty("type", type)
            addProperty("store", store)
            addProperty("name", name)
            add("roomID", if (roomID == null) JsonNull.INSTANCE else JsonPrimitive(roomID))
            add("listenerID", if (listenerID == null) JsonNull.INSTANCE else JsonPrimitive(listenerID))
        }
        return sharedGson.toJson(obj)
    }
}
