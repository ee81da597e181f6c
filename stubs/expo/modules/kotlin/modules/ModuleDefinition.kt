/*
 * Stand-in for Expo's module definition DSL: the calls this app's modules make (Name, Events,
 * Constants, Function, AsyncFunction, OnCreate, OnDestroy, OnNewIntent, View) recorded for the host.
 */
package expo.modules.kotlin.modules

import android.content.Intent
import android.view.View
import expo.modules.kotlin.functions.FunctionDefinition
import expo.modules.kotlin.views.ViewDefinitionBuilder
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

class ModuleDefinitionData(
  val name: String,
  val events: List<String>,
  val constants: Map<String, Any?>,
  val functions: Map<String, FunctionDefinition>,
  val onCreate: List<() -> Unit>,
  val onDestroy: List<() -> Unit>,
  val onNewIntent: List<(Intent) -> Unit>,
  val view: ViewDefinitionBuilder<*>?,
)

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

@Suppress("FunctionName")
class ModuleDefinitionBuilder {
  /**
   * A module that never calls Name keeps this empty name; Expo falls back to the module class's
   * simple name.
   */
  private var name = ""
  private val events = mutableListOf<String>()
  private val constants = mutableMapOf<String, Any?>()
  @PublishedApi internal val functions = mutableMapOf<String, FunctionDefinition>()
  private val onCreate = mutableListOf<() -> Unit>()
  private val onDestroy = mutableListOf<() -> Unit>()
  private val onNewIntent = mutableListOf<(Intent) -> Unit>()
  private var view: ViewDefinitionBuilder<*>? = null

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun Constants(vararg constants: Pair<String, Any?>) {
    this.constants.putAll(constants)
  }

  inline fun <reified R> Function(name: String, crossinline body: () -> R): FunctionDefinition =
    FunctionDefinition(name, emptyList(), isAsync = false) { body() }.also { functions[name] = it }

  inline fun <reified R> AsyncFunction(name: String, crossinline body: () -> R): FunctionDefinition =
    FunctionDefinition(name, emptyList(), isAsync = true) { body() }.also { functions[name] = it }

  // An extension, so that a lambda without parameters picks the member above.
  inline fun <reified P0, reified R> ModuleDefinitionBuilder.AsyncFunction(name: String, crossinline body: (P0) -> R): FunctionDefinition =
    FunctionDefinition(name, listOf(typeOf<P0>()), isAsync = true) { body(it[0] as P0) }.also { functions[name] = it }

  fun OnCreate(body: () -> Unit) {
    onCreate += body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy += body
  }

  fun OnNewIntent(body: (Intent) -> Unit) {
    onNewIntent += body
  }

  fun <T : View> View(viewClass: KClass<T>, body: ViewDefinitionBuilder<T>.() -> Unit) {
    view = ViewDefinitionBuilder(viewClass).apply(body)
  }

  internal fun build() =
    ModuleDefinitionData(name, events, constants, functions, onCreate, onDestroy, onNewIntent, view)
}
