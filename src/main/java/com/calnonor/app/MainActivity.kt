package com.calnonor.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.core.view.WindowCompat
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // Register the splash screen before super.onCreate().
    SplashScreenManager.registerOnActivity(this)
    // Do not restore saved Activity state.
    super.onCreate(null)
    // The overlay goes onto the decor view after super.onCreate(), so it sits above the React
    // content. A second call while an overlay exists changes nothing.
    NativeLaunchAnimationView.start(this)
    window.setBackgroundDrawableResource(R.drawable.shunshun_splash_full_bg)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      splashScreen.setOnExitAnimationListener { splashScreenView ->
        splashScreenView.remove()
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
      }
    }
    SplashScreenManager.hide()
  }

  override fun onDestroy() {
    // Leaving the screen always removes the overlay, so it never outlives a visible activity.
    // Calling it when nothing is shown does nothing.
    NativeLaunchAnimationView.failOpen()
    super.onDestroy()
  }

  override fun onStop() {
    NativeLaunchAnimationView.failOpen()
    super.onStop()
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})
  }

  /**
    * Align the back button behavior with Android S
    * where moving root activities to background instead of finishing activities.
    */
  override fun invokeDefaultOnBackPressed() {
      // On Android 11 and lower, back sends a root task to the background instead of finishing it.
      // moveTaskToBack(false) returns false for non-root activities.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
          if (!moveTaskToBack(false)) {
              // For non-root activities, use the default implementation to finish them.
              super.invokeDefaultOnBackPressed()
          }
          return
      }

      // Use the default back button implementation on Android S
      // because it's doing more than [Activity.moveTaskToBack] in fact.
      super.invokeDefaultOnBackPressed()
  }

  override fun attachBaseContext(newBase: Context) {
    val result = Configuration(newBase.resources.configuration).apply {
      // Font scale is pinned at 1.0, so the system font-size setting does not change layout here.
      // The Configuration is a copy, so newBase keeps its own.
      fontScale = 1.0f
    }
    super.attachBaseContext(newBase.createConfigurationContext(result))
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)

    // Later getIntent() calls see the newest launch intent, not the one that created the activity.
    setIntent(intent)
  }
}
