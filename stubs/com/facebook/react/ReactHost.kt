/*
 * Stand-in for React Native's ReactHost (the host program: its engine and JS bundle can't run on
 * the JVM). It does the host's part and no more: it builds the React context and the native and
 * Expo modules from the package list, passes the activity and new intents to them, calls a
 * module's function by name with JSON arguments as JS would (converted to the declared parameter
 * types, Records filled from their @Field properties), settles promises and async functions, and
 * records every event sent to JS.
 */
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import expo.modules.ExpoModulesPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.functions.FunctionDefinition
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.reflect.KClass
import kotlin.reflect.KType
import org.json.JSONArray
import org.json.JSONObject

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  /** An event sent to JS: who sent it, its name and its payload. */
  data class Event(val source: String, val name: String, val body: Any?)

  /** One call from JS: settled once with a result or an error code and message. */
  class Call {
    @Volatile var isSettled = false
      private set
    var result: Any? = null
      private set
    var errorCode: String? = null
      private set
    var errorMessage: String? = null
      private set

    @Synchronized
    fun resolve(value: Any?) {
      if (isSettled) return
      result = value
      isSettled = true
    }

    @Synchronized
    fun reject(code: String, message: String?) {
      if (isSettled) return
      errorCode = code
      errorMessage = message
      isSettled = true
    }
  }

  val events = CopyOnWriteArrayList<Event>()
  var eventListener: ((Event) -> Unit)? = null

  var reactContext: ReactApplicationContext? = null
    private set
  private var nativeModules: List<NativeModule> = emptyList()
  private val mainHandler = Handler(Looper.getMainLooper())
  private val backgroundQueue = Executors.newSingleThreadExecutor { Thread(it, "expo.modules.AsyncFunctionQueue").apply { isDaemon = true } }
  private var rootView: FrameLayout? = null
  private val views = mutableMapOf<String, View>()

  private val appContexts: List<AppContext>
    get() = nativeModules.filterIsInstance<ExpoModulesPackage.NativeModulesProxy>().map { it.appContext }

  /** Creates the React context and every package's modules; Expo modules get OnCreate. */
  fun start() {
    if (reactContext != null) return
    val context = ReactApplicationContext(this.context.applicationContext, this)
    reactContext = context
    nativeModules = packages.flatMap { it.createNativeModules(context) }
  }

  /** Tears the instance down: views get OnViewDestroys, native modules invalidate(), Expo modules OnDestroy. */
  fun destroy() {
    val context = reactContext ?: return
    views.forEach { (name, view) ->
      expoModule(name)?.moduleDefinition?.view?.onViewDestroys?.invoke(view)
      rootView?.removeView(view)
    }
    views.clear()
    nativeModules.forEach { it.invalidate() }
    context.destroy()
    reactContext = null
    nativeModules = emptyList()
  }

  fun getRootView(activity: Activity): View =
    FrameLayout(activity).also { root ->
      (rootView?.parent as? android.view.ViewGroup)?.removeView(rootView)
      rootView = root
      views.values.forEach { root.addView(it) }
    }

  fun onHostResume(activity: Activity) {
    reactContext?.currentActivity = activity
  }

  fun onHostDestroy(activity: Activity) {
    val context = reactContext ?: return
    if (context.currentActivity === activity) context.currentActivity = null
  }

  fun onNewIntent(intent: Intent) = appContexts.forEach { it.onNewIntent(intent) }

  fun record(source: String, name: String, body: Any?) {
    val event = Event(source, name, if (body is WritableMap) body.toHashMap() else body)
    events += event
    eventListener?.invoke(event)
  }

  fun nativeModule(name: String): NativeModule? = nativeModules.firstOrNull { it.name == name }

  fun expoModule(name: String) = appContexts.firstNotNullOfOrNull { it.module(name) }

  /** The view of an Expo module with a View definition, created in the root view on first use. */
  fun view(moduleName: String): View = views.getOrPut(moduleName) {
    val module = requireNotNull(expoModule(moduleName)) { "No module $moduleName" }
    val definition = requireNotNull(module.moduleDefinition.view) { "$moduleName has no view" }
    definition.viewClass.java
      .getConstructor(Context::class.java, AppContext::class.java)
      .newInstance(rootView?.context ?: reactContext, module.appContext)
      .also { rootView?.addView(it) }
  }

  /**
   * Calls `function` of the module named `moduleName` with JSON arguments, as JS would. Sync
   * functions and React methods run on the calling thread, async functions on their queue (main,
   * or a background queue by default), view functions and props on the main thread.
   */
  fun call(moduleName: String, function: String, args: JSONArray): Call {
    val call = Call()
    try {
      val native = nativeModule(moduleName)
      val expo = expoModule(moduleName)
      when {
        native != null -> callNative(native, function, args, call)
        expo == null -> call.reject("ERR_MODULE_NOT_FOUND", "No module $moduleName")
        function == "getConstants" -> call.resolve(expo.moduleDefinition.constants)
        function in expo.moduleDefinition.functions ->
          run(expo.moduleDefinition.functions.getValue(function), convertAll(expo.moduleDefinition.functions.getValue(function), args), call)
        expo.moduleDefinition.view?.viewFunctions?.containsKey(function) == true -> {
          val definition = expo.moduleDefinition.view!!.viewFunctions.getValue(function)
          run(definition, listOf(view(moduleName)) + convertAll(definition, args), call)
        }
        expo.moduleDefinition.view?.props?.containsKey(function) == true -> {
          val (type, setter) = expo.moduleDefinition.view!!.props.getValue(function)
          val value = convert(args.opt(0), type)
          mainHandler.post { settle(call) { setter(view(moduleName), value) } }
        }
        else -> call.reject("ERR_FUNCTION_NOT_FOUND", "$moduleName has no function $function")
      }
    } catch (error: Throwable) {
      reject(call, error)
    }
    return call
  }

  private fun convertAll(definition: FunctionDefinition, args: JSONArray) =
    definition.argumentTypes.mapIndexed { index, type -> convert(args.opt(index), type) }

  private fun run(definition: FunctionDefinition, args: List<Any?>, call: Call) {
    val work = Runnable { settle(call) { definition.body(args) } }
    when {
      !definition.isAsync -> work.run()
      definition.queue == Queues.MAIN -> mainHandler.post(work)
      else -> backgroundQueue.execute(work)
    }
  }

  private fun settle(call: Call, work: () -> Any?) {
    try {
      call.resolve(work().takeUnless { it == Unit })
    } catch (error: Throwable) {
      reject(call, error)
    }
  }

  private fun reject(call: Call, error: Throwable) {
    val cause = if (error is InvocationTargetException) error.targetException else error
    if (cause is CodedException) call.reject(cause.code, cause.message)
    else call.reject("ERR_UNEXPECTED", cause.toString())
  }

  private fun callNative(module: NativeModule, function: String, args: JSONArray, call: Call) {
    if (function == "getConstants" && module is com.facebook.react.bridge.BaseJavaModule) {
      call.resolve(module.constants)
      return
    }
    val method = module.javaClass.methods.firstOrNull { it.name == function && it.isAnnotationPresent(ReactMethod::class.java) }
      ?: return call.reject("ERR_FUNCTION_NOT_FOUND", "${module.name} has no method $function")
    var index = 0
    val parameters = method.parameterTypes.map { type ->
      if (type == Promise::class.java) {
        object : Promise {
          override fun resolve(value: Any?) = call.resolve(if (value is WritableMap) value.toHashMap() else value)

          override fun reject(code: String, message: String?) = call.reject(code, message)
        }
      } else {
        convert(args.opt(index++), type)
      }
    }
    method.invoke(module, *parameters.toTypedArray())
    if (Promise::class.java !in method.parameterTypes) call.resolve(null)
  }

  private fun convert(value: Any?, type: KType): Any? {
    if (value == null || value == JSONObject.NULL) {
      require(type.isMarkedNullable) { "A value is required for $type" }
      return null
    }
    return convert(value, (type.classifier as KClass<*>).javaObjectType)
  }

  /** Converts a JSON value (from org.json) to the given type, as Expo and React Native do. */
  private fun convert(value: Any?, type: Class<*>): Any? = when {
    value == null || value == JSONObject.NULL -> null
    type == String::class.java -> value as String
    type == Int::class.javaObjectType || type == Int::class.javaPrimitiveType -> (value as Number).toInt()
    type == Long::class.javaObjectType || type == Long::class.javaPrimitiveType -> (value as Number).toLong()
    type == Double::class.javaObjectType || type == Double::class.javaPrimitiveType -> (value as Number).toDouble()
    type == Float::class.javaObjectType || type == Float::class.javaPrimitiveType -> (value as Number).toFloat()
    type == Boolean::class.javaObjectType || type == Boolean::class.javaPrimitiveType -> value as Boolean
    Record::class.java.isAssignableFrom(type) -> record(value as JSONObject, type)
    Map::class.java.isAssignableFrom(type) -> plain(value)
    List::class.java.isAssignableFrom(type) -> plain(value)
    else -> value
  }

  private fun record(json: JSONObject, type: Class<*>): Any =
    type.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also { record ->
      type.declaredFields.forEach { field ->
        val key = field.getAnnotation(Field::class.java)?.key?.ifEmpty { field.name } ?: return@forEach
        if (json.has(key)) {
          field.isAccessible = true
          field.set(record, convert(json.get(key), field.type))
        }
      }
    }

  private fun plain(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
    else -> value
  }
}
