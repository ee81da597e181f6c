/*
 * Stand-in for React Native's Arguments: builds the maps sent to JS.
 */
package com.facebook.react.bridge;

import java.util.Map;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new WritableMap();
  }

  public static WritableMap makeNativeMap(Map<String, Object> map) {
    WritableMap result = new WritableMap();
    map.forEach((key, value) -> result.put(key, value));
    return result;
  }
}
