/*
 * Stand-in for Expo's Module: a module's definition, its AppContext and the events it sends to JS.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext
    internal set

  internal lateinit var moduleDefinition: ModuleDefinitionData

  abstract fun definition(): ModuleDefinitionData

  /** Like Expo, an event the definition does not declare in Events() does not reach JS. */
  fun sendEvent(name: String, body: Map<String, Any?>?) {
    if (name in moduleDefinition.events) {
      appContext.record(moduleDefinition.name, name, body)
    }
  }
}
