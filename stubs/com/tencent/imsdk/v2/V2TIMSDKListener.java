/*
 * Stand-in for the Tencent IM SDK's V2TIMSDKListener: the connection's and the login session's
 * events. The in-memory IM connects at each login and raises a session's end when its server side
 * ends it (V2TIMManager.kickOffline / expireUserSig); it has no connection to lose.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
  public void onConnecting() {}

  public void onConnectSuccess() {}

  public void onConnectFailed(int code, String error) {}

  public void onKickedOffline() {}

  public void onUserSigExpired() {}
}
