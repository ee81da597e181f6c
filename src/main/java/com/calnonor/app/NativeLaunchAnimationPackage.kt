/*
 * Hands React Native a single native module and no view managers. Each call builds a new module
 * instance bound to the context passed in.
 */
package com.calnonor.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers NativeLaunchAnimationModule, so JavaScript can reach it as NativeLaunchAnimation.
 */
class NativeLaunchAnimationPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(NativeLaunchAnimationModule(reactContext))

  /**
   * The package adds no native views, so it returns no view managers.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
