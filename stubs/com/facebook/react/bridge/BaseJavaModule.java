/*
 * Stand-in for React Native's BaseJavaModule: constants and the teardown calls the host makes.
 */
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
  public Map<String, Object> getConstants() {
    return null;
  }

  @Override
  public void invalidate() {}

  @Deprecated
  public void onCatalystInstanceDestroy() {}
}
