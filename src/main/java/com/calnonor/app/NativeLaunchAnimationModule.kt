/*
 * Exposes one JavaScript-callable method, under the module name "NativeLaunchAnimation", that asks
 * the native launch overlay to hide.
 */
package com.calnonor.app

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NativeLaunchAnimationModule(
  reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "NativeLaunchAnimation"

  @ReactMethod
  fun hideNativeLaunchAnimation() {
    NativeLaunchAnimationView.requestHide()
  }
}
