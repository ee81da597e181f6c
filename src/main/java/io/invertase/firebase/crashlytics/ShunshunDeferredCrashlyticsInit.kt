package io.invertase.firebase.crashlytics

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The Crashlytics setup that a Crashlytics init provider would apply at process start, applied
 * once the deferred Firebase init has made the default app. Without an app it does nothing.
 */
object ShunshunDeferredCrashlyticsInit {
  @JvmStatic
  fun apply() {
    val app = try {
      FirebaseApp.getInstance()
    } catch (_: IllegalStateException) {
      return
    }
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(app.isDataCollectionDefaultEnabled)
  }
}
