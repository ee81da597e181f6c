/*
 * Sets up the application process. The React host is built lazily from the autolinked packages
 * plus NativeLaunchAnimationPackage. onCreate starts Firebase and ShunshunDeferredCrashlyticsInit
 * on a background thread, then installs TimPushOpenBridge, sets the release level and loads React
 * Native on the main thread. Before calling ApplicationLifecycleDispatcher, it waits until
 * Firebase has registered an app or the init thread has finished.
 */
package com.calnonor.app

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.google.firebase.FirebaseApp
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory
import expo.modules.timpushlivereminder.TimPushOpenBridge
import io.invertase.firebase.crashlytics.ShunshunDeferredCrashlyticsInit

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    val packageList =
        PackageList(this)
            .packages
            .apply {
              add(NativeLaunchAnimationPackage())
            }
    ExpoReactHostFactory.getDefaultReactHost(
        context = applicationContext,
        packageList = packageList
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Initialize Firebase off the main thread
    val firebaseInitThread = Thread({
      FirebaseApp.initializeApp(this)
      ShunshunDeferredCrashlyticsInit.apply()
    }, "FirebaseInit").apply { start() }
    // Install the push-open bridge before React Native loads
    TimPushOpenBridge.install(this)
    // Set the React Native release level.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      // "stable" uppercases to "STABLE", which valueOf maps to ReleaseLevel.STABLE; if no constant
      // matched, the catch falls back to the same value.
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }

    loadReactNative(this)
    // Wait until Firebase has an app or the init thread has ended
    while (firebaseInitThread.isAlive && FirebaseApp.getApps(this).isEmpty()) {
      Thread.sleep(1)
    }
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
