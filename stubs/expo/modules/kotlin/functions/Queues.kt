/*
 * Stand-in for Expo's Queues: where an async function runs.
 */
package expo.modules.kotlin.functions

enum class Queues {
  MAIN,
  DEFAULT,
}
