package io.trtc.tuikit.atomicxcore.api

/**
 * The outcome of a store call: success, or the engine's error code and message.
 */
interface CompletionHandler {
    fun onSuccess()

    fun onFailure(code: Int, desc: String)
}
