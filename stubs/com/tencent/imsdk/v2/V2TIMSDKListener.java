/*
 * Stand-in for the Tencent IM SDK's V2TIMSDKListener: the login session's events. The in-memory
 * IM has no second device and no server-side expiry, so nothing here raises them yet.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
  public void onKickedOffline() {}

  public void onUserSigExpired() {}
}
