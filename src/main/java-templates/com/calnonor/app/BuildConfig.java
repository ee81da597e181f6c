package com.calnonor.app;

/**
 * Build values, generated from the build properties timpush.appKey and timpush.sdkAppId.
 */
public final class BuildConfig {
  public static final String TIMPUSH_APP_KEY = "${timpush.appKey}";
  public static final int TIMPUSH_SDK_APP_ID = ${timpush.sdkAppId};
}
