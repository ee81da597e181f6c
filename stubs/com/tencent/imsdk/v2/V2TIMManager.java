/*
 * Stand-in for the Tencent IM SDK's V2TIMManager, the client of a chat server, replaced by a small
 * in-memory one: one login session per process (whoever logged in last), answered at once. A login
 * connects (onConnecting, onConnectSuccess) and then syncs the conversations (onSyncServerStart,
 * onSyncServerFinish), all at once.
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

  public void joinGroup(String groupID, String message, V2TIMCallback callback) {
    groupManager.join(groupID, callback);
  }

  /** Takes every setting it is given (there is no SDK behind it to tune). */
  public void callExperimentalAPI(String api, Object param, V2TIMValueCallback<Object> callback) {
    if (callback != null) callback.onSuccess(null);
  }

  // The server's side of a session (tests play the server): ending the logged-in user's session.
  /** The server logs the user out because the user logged in elsewhere. */
  public void kickOffline(String userID) {
    if (!userID.equals(loginUser)) return;
    loginUser = null;
    for (V2TIMSDKListener l : sdkListeners) l.onKickedOffline();
  }

  /** The user's signature has expired, so the server ends the session. */
  public void expireUserSig(String userID) {
    if (!userID.equals(loginUser)) return;
    loginUser = null;
    for (V2TIMSDKListener l : sdkListeners) l.onUserSigExpired();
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
    for (V2TIMSDKListener l : sdkListeners) l.onConnecting();
    for (V2TIMSDKListener l : sdkListeners) l.onConnectSuccess();
    callback.onSuccess();
    conversationManager.syncServer();
  }

  public void logout(V2TIMCallback callback) {
    loginUser = null;
    callback.onSuccess();
  }

  /** The logged-in user, or null. */
  public String getLoginUser() {
    return loginUser;
  }

  // Groups, friends and conversations (the contact store's part).
  private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
  private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();
  private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();

  public static V2TIMGroupManager getGroupManager() {
    return groupManager;
  }

  public static V2TIMFriendshipManager getFriendshipManager() {
    return friendshipManager;
  }

  public static V2TIMConversationManager getConversationManager() {
    return conversationManager;
  }

  public void addGroupListener(V2TIMGroupListener listener) {
    groupManager.listeners.add(listener);
  }

  public void removeGroupListener(V2TIMGroupListener listener) {
    groupManager.listeners.remove(listener);
  }

  /** The logged-in user creates the group and owns it; the answer is its ID. */
  public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
    groupManager.create(groupType, groupID, groupName, callback);
  }

  /** Only the owner can dismiss a group. */
  public void dismissGroup(String groupID, V2TIMCallback callback) {
    groupManager.dismiss(groupID, callback);
  }

  /** A member leaves; the owner cannot. */
  public void quitGroup(String groupID, V2TIMCallback callback) {
    groupManager.quit(groupID, callback);
  }

  /** Changes the logged-in user's nick name and face (the fields the info sets). */
  public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
    friendshipManager.setSelfInfo(info, callback);
  }
}
