/*
 * Stand-in for React Native's WritableMap: a plain ordered map.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Here WritableMap is a concrete class, whereas in React Native it is an interface with
 * implementations such as JavaOnlyMap.
 */
public class WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public void putNull(String key) {
    values.put(key, null);
  }

  public void putString(String key, String value) {
    values.put(key, value);
  }

  public void putInt(String key, int value) {
    values.put(key, value);
  }

  public void putDouble(String key, double value) {
    values.put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  void put(String key, Object value) {
    values.put(key, value);
  }

  /**
   * Returns a copy in insertion order, whereas React Native's toHashMap gives a HashMap whose
   * order is unspecified.
   */
  public Map<String, Object> toHashMap() {
    return new LinkedHashMap<>(values);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
