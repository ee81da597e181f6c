package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.impl.common.Logger

/**
 * The store factories' log line: the builder's text, the store's class name and the suffix.
 */
object LogMessageBuilder {
    fun build(storeClass: Class<*>, builder: StringBuilder, suffix: String, logger: Logger, name: String): String =
        builder.append(storeClass.simpleName).append(suffix).toString()
}

/**
 * The key a store is cached under in its room's map: the store class's name.
 */
object StoreClassKeys {
    fun nameOf(stores: Map<String, Any>, storeClass: Class<*>, label: String): String = storeClass.name
}
