/*
 * Stand-in for Expo's function definitions: a name, the declared argument types the host converts
 * JS values to, and the queue an async function runs on (Expo's default is a background queue).
 */
package expo.modules.kotlin.functions

import kotlin.reflect.KType

class FunctionDefinition(
  val name: String,
  val argumentTypes: List<KType>,
  val isAsync: Boolean,
  val body: (List<Any?>) -> Any?,
) {
  var queue = Queues.DEFAULT
    private set

  fun runOnQueue(queue: Queues): FunctionDefinition = apply { this.queue = queue }
}
