/*
 * Stand-in for the Tencent IM SDK's V2TIMFriendshipManager: the in-memory IM's user profiles and
 * friendships. A friend request is taken at once and makes both users friends; a profile change is
 * told to the friendship listeners when the user has friends.
 */
package com.tencent.imsdk.v2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMFriendshipManager {
  // The stand-in's own result code.
  static final int RESULT_ALREADY_FRIENDS = -5;

  private final List<V2TIMFriendshipListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
  private final Map<String, Set<String>> friends = new HashMap<>();

  V2TIMFriendshipManager() {}

  public void addFriendListener(V2TIMFriendshipListener listener) {
    listeners.add(listener);
  }

  public void removeFriendListener(V2TIMFriendshipListener listener) {
    listeners.remove(listener);
  }

  public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
    String user = V2TIMManager.getInstance().getLoginUser();
    if (user == null) {
      callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    if (application.userID == null || application.userID.isEmpty() || application.userID.equals(user)) {
      callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "cannot add " + application.userID);
      return;
    }
    // Every valid request succeeds here, and both users become friends at once. The SDK instead
    // follows the target's add-friend permission, so a request may be refused or left pending for
    // the target to accept.
    if (!friends.computeIfAbsent(user, k -> new HashSet<>()).add(application.userID)) {
      callback.onSuccess(new V2TIMFriendOperationResult(RESULT_ALREADY_FRIENDS, "already friends"));
      return;
    }
    friends.computeIfAbsent(application.userID, k -> new HashSet<>()).add(user);
    callback.onSuccess(new V2TIMFriendOperationResult(0, ""));
  }

  /** A user's profile; blank fields for a user who never set one. */
  V2TIMUserFullInfo profile(String userID) {
    V2TIMUserFullInfo stored = profiles.get(userID);
    V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
    profile.setNickName(stored == null || stored.getNickName() == null ? "" : stored.getNickName());
    profile.setFaceUrl(stored == null || stored.getFaceUrl() == null ? "" : stored.getFaceUrl());
    return profile;
  }

  void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
    String user = V2TIMManager.getInstance().getLoginUser();
    if (user == null) {
      callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    V2TIMUserFullInfo stored = profiles.computeIfAbsent(user, k -> new V2TIMUserFullInfo());
    if (info.getNickName() != null) stored.setNickName(info.getNickName());
    if (info.getFaceUrl() != null) stored.setFaceUrl(info.getFaceUrl());
    callback.onSuccess();
    if (friends.getOrDefault(user, Collections.emptySet()).isEmpty()) return;
    List<V2TIMFriendInfo> changed = Collections.singletonList(new V2TIMFriendInfo(user, profile(user)));
    for (V2TIMFriendshipListener listener : listeners) listener.onFriendInfoChanged(changed);
  }
}
