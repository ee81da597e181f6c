/*
 * Stand-in for the Tencent IM SDK's V2TIMManager, the client of a chat server, replaced by a small
 * in-memory one: one login session per process (whoever logged in last), answered at once.
 */
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
  // 6017 is the bad-parameter code the first commit's contact code uses; -1 is this stand-in's own.
  static final int ERR_INVALID_PARAMETERS = 6017;
  static final int ERR_NOT_LOGGED_IN = -1;

  private static final V2TIMManager instance = new V2TIMManager();
  private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
  private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
  private volatile String loginUser;

  public static V2TIMManager getInstance() {
    return instance;
  }

  public static V2TIMMessageManager getMessageManager() {
    return messageManager;
  }

  public void addIMSDKListener(V2TIMSDKListener listener) {
    sdkListeners.add(listener);
  }

  public void removeIMSDKListener(V2TIMSDKListener listener) {
    sdkListeners.remove(listener);
  }

  public void login(String userID, String userSig, V2TIMCallback callback) {
    if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
      callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
      return;
    }
    loginUser = userID;
    callback.onSuccess();
  }

  public void logout(V2TIMCallback callback) {
    loginUser = null;
    callback.onSuccess();
  }

  /** The logged-in user, or null. */
  public String getLoginUser() {
    return loginUser;
  }
}
