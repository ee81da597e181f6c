/*
 * Stand-in for Expo's EventDispatcher: a view event named after its property; invoking it sends
 * the payload to JS.
 */
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class EventDispatcher<T> {
  operator fun getValue(thisRef: ExpoView, property: KProperty<*>) = ViewEventCallback<T>(property.name, thisRef)
}

class ViewEventCallback<T>(private val name: String, private val view: ExpoView) {
  operator fun invoke(arg: T) = view.appContext.record(view.javaClass.simpleName, name, arg)
}
