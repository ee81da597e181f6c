/*
 * Persists a WeChat app id in private shared preferences and reads it back, treating a blank
 * stored value as absent.
 */
package expo.modules.wechatopensdk

import android.content.Context

internal object WechatOpenSdkStorage {
  private const val PREFERENCES_NAME = "wechat_open_sdk"
  private const val APP_ID_KEY = "app_id"

  fun saveAppId(context: Context, appId: String) {
    context
      .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .edit()
      .putString(APP_ID_KEY, appId)
      .commit()
  }

  /**
   * Trims the stored value, so "  " yields null and " abc " yields "abc".
   */
  fun readAppId(context: Context): String? =
    context
      .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
      .getString(APP_ID_KEY, null)
      ?.trim()
      ?.takeIf { it.isNotEmpty() }
}
