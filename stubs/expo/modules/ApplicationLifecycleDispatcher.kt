/*
 * Stand-in for Expo's ApplicationLifecycleDispatcher. Expo hands these calls to the application
 * lifecycle listeners of its packages; none of this app's modules has one.
 */
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  @JvmStatic
  fun onApplicationCreate(application: Application) = Unit

  @JvmStatic
  fun onConfigurationChanged(application: Application, newConfig: Configuration) = Unit
}
