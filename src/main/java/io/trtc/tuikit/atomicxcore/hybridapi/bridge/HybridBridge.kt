package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The live-room library's stores reached by name. A request's api is a store call, its params fill
 * the call's parameters by name; per-room stores are picked by params.liveID, and params.store
 * (a store's class name) picks one where several stores have a call of that name. A listener key
 * names a store's state field (type "state") or listener callback (type "listener"); each change
 * goes to emit under the key's JSON as `{"value": "<the value's JSON>"}`.
 */
class HybridBridge(context: Context, private val emit: (String, String) -> Unit) {
    private val stores = listOf(
        LoginStore::class.java, LiveListStore::class.java, LiveSeatStore::class.java, LiveAudienceStore::class.java,
        LiveSummaryStore::class.java, LikeStore::class.java, CoGuestStore::class.java, CoHostStore::class.java,
        BattleStore::class.java, BarrageStore::class.java, GiftStore::class.java, DeviceStore::class.java,
        AudioEffectStore::class.java, BaseBeautyStore::class.java,
    )
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val listeners = mutableMapOf<HybridListenerKey, () -> Unit>()

    /**
     * Answers once through completion: with the call's result (a completion's onSuccess value, or
     * the return value of a call without one), or a failure. Without a completion parameter, the
     * answer follows the call at once.
     */
    fun callAPI(json: String, completion: (String) -> Unit) {
        val request = runCatching { sharedGson.fromJson(json, HybridRequest::class.java) }.getOrNull()
        val api = request?.api
        val params = request?.params.orEmpty()
        val answered = AtomicBoolean()
        val answer = { response: String -> if (answered.compareAndSet(false, true)) completion(response) }
        val method = stores.flatMap { store -> calls(store).filter { it.name == api } }
            .filter { params["store"] == null || it.declaringClass.simpleName == params["store"] }
            .singleOrNull() ?: return answer(HybridResponse.failure(api, -1, "UNKNOWN_API"))
        try {
            val args = method.parameters.mapIndexed { i, parameter ->
                val type = parameter.type
                if (type.isInterface && type.methods.any { it.name == "onFailure" }) proxy(type) { callback, values ->
                    if (callback.name == "onSuccess") answer(HybridResponse.success(api, sharedGson.toJson(values.firstOrNull())))
                    else if (callback.name == "onFailure") answer(HybridResponse.failure(api, values[0] as Int, values[1] as String))
                } else sharedGson.fromJson<Any?>(sharedGson.toJsonTree(params[parameter.name]), method.genericParameterTypes[i])
            }
            val result = method.invoke(store(method.declaringClass, params["liveID"]), *args.toTypedArray())
            if (args.none { it is Proxy }) answer(HybridResponse.success(api, sharedGson.toJson(result)))
        } catch (e: Exception) {
            answer(HybridResponse.failure(api, -1, "INVALID_PARAMS"))
        }
    }

    fun addListener(key: String) {
        val listenerKey = parse(key) ?: return
        if (listenerKey in listeners) return
        val storeClass = stores.firstOrNull { it.simpleName == listenerKey.store } ?: return
        val store = runCatching { store(storeClass, listenerKey.roomID) }.getOrNull() ?: return
        val name = listenerKey.name
        val send = { value: Any? -> emit(listenerKey.toJson(), sharedGson.toJson(mapOf("value" to sharedGson.toJson(value)))) }
        listeners[listenerKey] = when (listenerKey.type) {
            "state" -> {
                val field = "get" + name.replaceFirstChar { it.uppercase() }
                val flow = calls(storeClass).filter { it.parameterCount == 0 }.firstNotNullOfOrNull { state ->
                    state.returnType.methods.firstOrNull { (it.name == field || it.name == name) && StateFlow::class.java.isAssignableFrom(it.returnType) }
                        ?.invoke(state.invoke(store)) as StateFlow<*>?
                } ?: return
                val job = scope.launch { flow.collect { send(it) } }
                ({ job.cancel() })
            }
            "listener" -> {
                val add = calls(storeClass).firstOrNull { call ->
                    call.name.startsWith("add") && call.parameterCount == 1 && call.parameterTypes[0].methods.any { it.name == name }
                } ?: return
                val type = add.parameterTypes[0]
                val listener = proxy(type) { callback, values ->
                    if (callback.name == name) send(callback.parameters.map { it.name }.zip(values).toMap())
                }
                add.invoke(store, listener)
                ({ storeClass.getMethod("remove" + add.name.removePrefix("add"), type).invoke(store, listener) })
            }
            else -> return
        }
    }

    fun removeListener(key: String) {
        val listenerKey = parse(key) ?: return
        listeners.remove(listenerKey)?.invoke()
    }

    /** The key, or null: copy() goes through the constructor, which refuses a missing type, store or name. */
    private fun parse(key: String) = runCatching { sharedGson.fromJson(key, HybridListenerKey::class.java).copy() }.getOrNull()

    /** A store class's own public instance calls. */
    private fun calls(storeClass: Class<*>) =
        storeClass.methods.filter { it.declaringClass == storeClass && !Modifier.isStatic(it.modifiers) }

    /** The store through its factory: create(liveID) for per-room stores, shared() for the others. */
    private fun store(storeClass: Class<*>, liveID: Any?): Any {
        val factory = storeClass.methods.first { Modifier.isStatic(it.modifiers) && it.name in setOf("create", "shared", "getShared") }
        return if (factory.parameterCount == 1) factory.invoke(null, liveID as String) else factory.invoke(null)
    }

    /** An instance of a callback interface whose calls go to call; Object's methods act by identity. */
    private fun proxy(type: Class<*>, call: (Method, List<Any?>) -> Unit): Any =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> type.name + "@" + System.identityHashCode(proxy)
                else -> call(method, args?.toList().orEmpty()).let { null }
            }
        }
}
