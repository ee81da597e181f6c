/*
 * Stand-in for Expo's Field: marks a Record property filled from the JS object's key of that name.
 */
package expo.modules.kotlin.records

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field(val key: String = "")
