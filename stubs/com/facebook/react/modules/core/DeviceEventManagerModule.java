/*
 * Stand-in for React Native's DeviceEventManagerModule: the JS module events are emitted through.
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {}

  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
