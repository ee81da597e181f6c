/*
 * Stand-in for Firebase Crashlytics (a client of Google's crash-reporting servers, not served by
 * the registry): it keeps whether crash collection is enabled.
 */
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
  private var collectionEnabled = false

  fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
    collectionEnabled = enabled
  }

  fun isCrashlyticsCollectionEnabled() = collectionEnabled

  companion object {
    private val instance = FirebaseCrashlytics()

    @JvmStatic
    fun getInstance() = instance
  }
}
