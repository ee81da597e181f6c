/*
 * Writes messages to Android's info log, tagged AtomicXCore, level in brackets.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import android.util.Log

class Logger {
    fun log(level: Int, message: String) {
        Log.i("AtomicXCore", "[$level] $message")
    }
}
