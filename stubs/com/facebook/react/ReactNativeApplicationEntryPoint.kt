/*
 * Stand-in for React Native's entry point. The real one loads the native libraries and the new
 * architecture; here there is no native engine, so loading only marks the new architecture on.
 */
package com.facebook.react

import android.content.Context
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

object ReactNativeApplicationEntryPoint {
  @JvmStatic
  fun loadReactNative(context: Context) {
    DefaultNewArchitectureEntryPoint.load()
  }
}
