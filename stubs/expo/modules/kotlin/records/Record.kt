/*
 * Stand-in for Expo's Record: a class the host fills from a JS object, field by @Field field.
 */
package expo.modules.kotlin.records

interface Record
