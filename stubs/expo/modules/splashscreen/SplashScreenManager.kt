/*
 * Stand-in for expo-splash-screen's SplashScreenManager: the splash stays registered on the
 * activity until hide() is called.
 */
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  var isShown = false
    private set

  fun registerOnActivity(activity: Activity) {
    isShown = true
  }

  fun hide() {
    isShown = false
  }
}
