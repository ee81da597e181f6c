/*
 * Stand-in for Expo's view definition DSL: the view class, its props, view functions (run on the
 * main queue), events and the teardown call, recorded for the host.
 */
package expo.modules.kotlin.views

import android.view.View
import expo.modules.kotlin.functions.FunctionDefinition
import expo.modules.kotlin.functions.Queues
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

@Suppress("FunctionName", "UNCHECKED_CAST")
class ViewDefinitionBuilder<T : View>(val viewClass: KClass<T>) {
  val props = mutableMapOf<String, Pair<KType, (View, Any?) -> Unit>>()
  @PublishedApi internal val functions = mutableMapOf<String, FunctionDefinition>()
  val events = mutableListOf<String>()
  var onViewDestroys: ((View) -> Unit)? = null
    private set

  val viewFunctions: Map<String, FunctionDefinition> get() = functions

  inline fun <reified P> Prop(name: String, crossinline body: (T, P) -> Unit) {
    props[name] = typeOf<P>() to { view, value -> body(view as T, value as P) }
  }

  inline fun <reified R> AsyncFunction(name: String, crossinline body: (T) -> R): FunctionDefinition =
    FunctionDefinition(name, emptyList(), isAsync = true) { body(it[0] as T) }
      .runOnQueue(Queues.MAIN).also { functions[name] = it }

  /**
   * Besides the view itself, view functions here take no argument or exactly four, while Expo's
   * view DSL accepts other argument counts too.
   */
  inline fun <reified P1, reified P2, reified P3, reified P4, reified R> AsyncFunction(
    name: String,
    crossinline body: (T, P1, P2, P3, P4) -> R,
  ): FunctionDefinition =
    FunctionDefinition(name, listOf(typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>()), isAsync = true) {
      body(it[0] as T, it[1] as P1, it[2] as P2, it[3] as P3, it[4] as P4)
    }.runOnQueue(Queues.MAIN).also { functions[name] = it }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnViewDestroys(body: (T) -> Unit) {
    onViewDestroys = { body(it as T) }
  }
}
