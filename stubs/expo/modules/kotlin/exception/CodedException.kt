/*
 * Stand-in for Expo's CodedException: an error JS receives with its code.
 */
package expo.modules.kotlin.exception

open class CodedException(
  val code: String,
  message: String?,
  cause: Throwable?,
) : Exception(message, cause)
