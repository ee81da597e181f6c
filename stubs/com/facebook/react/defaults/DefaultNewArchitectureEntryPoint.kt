/*
 * Stand-in for React Native's DefaultNewArchitectureEntryPoint: the release level the app sets, and
 * whether Fabric is on (after loadReactNative).
 */
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  @JvmStatic
  var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE

  @JvmStatic
  var fabricEnabled: Boolean = false
    private set

  internal fun load() {
    fabricEnabled = true
  }
}
