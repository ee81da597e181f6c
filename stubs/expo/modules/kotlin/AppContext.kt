/*
 * Stand-in for Expo's AppContext: it creates the Expo modules of the package list, gives them the
 * React context and current activity, and passes OnCreate, OnNewIntent and OnDestroy to them.
 */
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module

class AppContext(
  private val reactApplicationContext: ReactApplicationContext,
  moduleClasses: List<Class<out Module>>,
) {
  val reactContext: Context?
    get() = reactApplicationContext.takeIf { it.hasActiveCatalystInstance() }

  val currentActivity: Activity?
    get() = reactApplicationContext.currentActivity

  val modules: List<Module> = moduleClasses.map { moduleClass ->
    moduleClass.getDeclaredConstructor().newInstance().also { module ->
      module.appContext = this
      module.moduleDefinition = module.definition()
    }
  }

  init {
    modules.forEach { module -> module.moduleDefinition.onCreate.forEach { it() } }
  }

  fun module(name: String): Module? = modules.firstOrNull { it.moduleDefinition.name == name }

  fun onNewIntent(intent: Intent) =
    modules.forEach { module -> module.moduleDefinition.onNewIntent.forEach { it(intent) } }

  fun onDestroy() = modules.forEach { module -> module.moduleDefinition.onDestroy.forEach { it() } }

  fun record(source: String, name: String, body: Any?) =
    reactApplicationContext.reactHost.record(source, name, body)
}
