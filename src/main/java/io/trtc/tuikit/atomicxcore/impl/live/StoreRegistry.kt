package io.trtc.tuikit.atomicxcore.impl.live

import io.trtc.tuikit.atomicxcore.impl.common.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 * The process's one registry: the stores' logger and, per live ID, the room's stores keyed by
 * store class name. shared() only hands it out; it builds no store.
 */
class StoreRegistry private constructor() {
    val logger = Logger()
    val stores = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()

    companion object {
        private val instance = StoreRegistry()

        @JvmStatic
        fun shared(): StoreRegistry = instance
    }
}
