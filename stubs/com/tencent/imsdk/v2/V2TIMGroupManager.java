/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupManager: the groups of the in-memory IM (V2TIMManager)
 * with their members, roles, mutes, options and attributes (set by the server's side,
 * setGroupAttributes). Calls act as the logged-in user and are answered at once; a call the user's
 * role does not allow answers an error. Each change is then told to every group listener.
 */
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
import static com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
import static com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_SUPER;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class V2TIMGroupManager {
  // The stand-in's own codes.
  static final int ERR_GROUP_NOT_FOUND = -2;
  static final int ERR_NO_PERMISSION = -3;
  private static final int PAGE_SIZE = 50;

  final List<V2TIMGroupListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<String, Group> groups = new HashMap<>();

  private static final class Group {
    final V2TIMGroupInfo info = new V2TIMGroupInfo();
    /** Each member's own part (user, name card, role, mute); the profile is added when answered. */
    final Map<String, V2TIMGroupMemberFullInfo> members = new LinkedHashMap<>();
    final Map<String, String> attributes = new HashMap<>();
  }

  V2TIMGroupManager() {}

  void create(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
    String user = V2TIMManager.getInstance().getLoginUser();
    if (user == null) {
      callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    if (groupID == null || groupID.isEmpty() || groups.containsKey(groupID)) {
      callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "groupID is empty or taken");
      return;
    }
    Group group = new Group();
    group.info.setGroupID(groupID);
    group.info.setGroupName(groupName == null ? "" : groupName);
    group.info.setNotification("");
    group.info.setFaceUrl("");
    group.info.groupType = groupType;
    group.info.owner = user;
    member(group, user).role = V2TIM_GROUP_MEMBER_ROLE_SUPER;
    groups.put(groupID, group);
    callback.onSuccess(groupID);
  }

  void dismiss(String groupID, V2TIMCallback callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_SUPER, callback::onError);
    if (group == null) return;
    V2TIMGroupMemberInfo opUser = answer(self(group));
    groups.remove(groupID);
    callback.onSuccess();
    for (V2TIMGroupListener listener : listeners) listener.onGroupDismissed(groupID, opUser);
  }

  void quit(String groupID, V2TIMCallback callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_MEMBER, callback::onError);
    if (group == null) return;
    V2TIMGroupMemberFullInfo self = self(group);
    if (self.role == V2TIM_GROUP_MEMBER_ROLE_SUPER) {
      callback.onError(ERR_NO_PERMISSION, "the owner cannot quit");
      return;
    }
    group.members.remove(self.getUserID());
    callback.onSuccess();
    for (V2TIMGroupListener listener : listeners) listener.onMemberLeave(groupID, answer(self));
  }

  /** The logged-in user joins an existing group as a member. */
  void join(String groupID, V2TIMCallback callback) {
    String user = V2TIMManager.getInstance().getLoginUser();
    Group group = groups.get(groupID);
    if (user == null) {
      callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
    } else if (group == null) {
      callback.onError(ERR_GROUP_NOT_FOUND, "no group " + groupID);
    } else {
      // Joining here ignores the group's add option, so even a group whose getGroupAddOpt is 0
      // takes the user at once, and no listener is told. The SDK refuses the join or waits for
      // approval according to that option, and reports a new member through onMemberEnter.
      if (!group.members.containsKey(user)) member(group, user);
      callback.onSuccess();
    }
  }

  boolean isMember(String groupID, BiConsumer<Integer, String> onError) {
    return find(groupID, V2TIM_GROUP_MEMBER_ROLE_MEMBER, onError) != null;
  }

  public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
    String user = V2TIMManager.getInstance().getLoginUser();
    if (user == null) {
      callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    List<V2TIMGroupInfoResult> results = new ArrayList<>();
    for (String groupID : groupIDList) {
      Group group = groups.get(groupID);
      if (group == null) {
        results.add(new V2TIMGroupInfoResult(ERR_GROUP_NOT_FOUND, "no group " + groupID, null));
        continue;
      }
      V2TIMGroupInfo info = new V2TIMGroupInfo();
      info.setGroupID(groupID);
      info.apply(group.info);
      info.groupType = group.info.groupType;
      info.owner = group.info.owner;
      info.allMuted = group.info.allMuted;
      info.memberCount = group.members.size();
      V2TIMGroupMemberFullInfo self = group.members.get(user);
      info.role = self == null ? 0 : self.role;
      info.recvOpt = V2TIMManager.getConversationManager().groupReceiveOpt(groupID);
      results.add(new V2TIMGroupInfoResult(0, "", info));
    }
    callback.onSuccess(results);
  }

  /**
   * filter: 0 for every member, else the sum of 1 (the owner), 2 (admins) and 4 (the others).
   * nextSeq: 0 for the first page, then the previous page's.
   */
  public void getGroupMemberList(String groupID, int filter, long nextSeq,
      V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_MEMBER, callback::onError);
    if (group == null) return;
    List<V2TIMGroupMemberFullInfo> matching = new ArrayList<>();
    for (V2TIMGroupMemberFullInfo member : group.members.values()) {
      int flag = member.role == V2TIM_GROUP_MEMBER_ROLE_SUPER ? 1 : member.role == V2TIM_GROUP_MEMBER_ROLE_ADMIN ? 2 : 4;
      if (filter == 0 || (filter & flag) != 0) matching.add(answer(member));
    }
    // The SDK's nextSeq is a cursor handed out by the server. Here it is an offset into the
    // filtered list, with pages of PAGE_SIZE. For example, 120 matching members come back as pages
    // starting at offsets 0, 50 and 100, and the last page gives 0 as nextSeq.
    int from = (int) Math.min(nextSeq, matching.size());
    int to = Math.min(from + PAGE_SIZE, matching.size());
    callback.onSuccess(new V2TIMGroupMemberInfoResult(to < matching.size() ? to : 0, matching.subList(from, to)));
  }

  /** The listed users who are members; the others are left out. */
  public void getGroupMembersInfo(String groupID, List<String> memberList,
      V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_MEMBER, callback::onError);
    if (group == null) return;
    List<V2TIMGroupMemberFullInfo> infos = new ArrayList<>();
    for (String userID : memberList) {
      V2TIMGroupMemberFullInfo member = group.members.get(userID);
      if (member != null) infos.add(answer(member));
    }
    callback.onSuccess(infos);
  }

  /** The server's side: sets the group's attributes. */
  public void setGroupAttributes(String groupID, Map<String, String> attributes) {
    // The SDK's setGroupAttributes also takes a V2TIMCallback, checks the caller and tells
    // listeners through onGroupAttributeChanged. This one checks no login or membership, skips an
    // unknown group without a word, and notifies nobody.
    Group group = groups.get(groupID);
    if (group != null) group.attributes.putAll(attributes);
  }

  /** The group's attributes of the keys asked; all of them for a null or empty key list. */
  public void getGroupAttributes(String groupID, List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_MEMBER, callback::onError);
    if (group == null) return;
    Map<String, String> attributes = new HashMap<>(group.attributes);
    if (keys != null && !keys.isEmpty()) attributes.keySet().retainAll(keys);
    callback.onSuccess(attributes);
  }

  /** Changes the fields the info sets (name, notification, face, options) of the group it names. */
  public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
    Group group = find(info.getGroupID(), V2TIM_GROUP_MEMBER_ROLE_ADMIN, callback::onError);
    if (group == null) return;
    boolean changed = group.info.apply(info);
    callback.onSuccess();
    if (changed) infoChanged(info.getGroupID());
  }

  public void muteAllGroupMembers(String groupID, boolean isMute, V2TIMCallback callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_ADMIN, callback::onError);
    if (group == null) return;
    group.info.allMuted = isMute;
    callback.onSuccess();
    infoChanged(groupID);
  }

  /** The owner makes a member an admin, or an admin a member again. */
  public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_SUPER, callback::onError);
    if (group == null) return;
    if (role != V2TIM_GROUP_MEMBER_ROLE_ADMIN && role != V2TIM_GROUP_MEMBER_ROLE_MEMBER) {
      callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "role must be admin or member");
      return;
    }
    V2TIMGroupMemberFullInfo target = below(group, userID, callback::onError);
    if (target == null) return;
    boolean changed = target.role != role;
    target.role = role;
    callback.onSuccess();
    if (!changed) return;
    V2TIMGroupMemberInfo opUser = answer(self(group));
    List<V2TIMGroupMemberInfo> members = Collections.singletonList(answer(target));
    for (V2TIMGroupListener listener : listeners) {
      if (role == V2TIM_GROUP_MEMBER_ROLE_ADMIN) listener.onGrantAdministrator(groupID, opUser, members);
      else listener.onRevokeAdministrator(groupID, opUser, members);
    }
  }

  /** seconds from now; 0 or less lifts the mute. */
  public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_ADMIN, callback::onError);
    if (group == null) return;
    V2TIMGroupMemberFullInfo target = below(group, userID, callback::onError);
    if (target == null) return;
    long muteTime = Math.max(seconds, 0);
    target.muteUntil = muteTime == 0 ? 0 : System.currentTimeMillis() / 1000 + muteTime;
    callback.onSuccess();
    List<V2TIMGroupMemberChangeInfo> changes = Collections.singletonList(new V2TIMGroupMemberChangeInfo(userID, muteTime));
    for (V2TIMGroupListener listener : listeners) listener.onMemberInfoChanged(groupID, changes);
  }

  /** Sets the name card of the member the info names: oneself, or a member of a lower role. */
  public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_MEMBER, callback::onError);
    if (group == null) return;
    V2TIMGroupMemberFullInfo target = self(group);
    if (!target.getUserID().equals(info.getUserID())) target = below(group, info.getUserID(), callback::onError);
    if (target == null) return;
    if (info.getNameCard() != null) target.setNameCard(info.getNameCard());
    callback.onSuccess();
  }

  /** Adds the users who are not members yet. */
  public void inviteUserToGroup(String groupID, List<String> userList,
      V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
    // Any member may invite here, whatever the group type or invite option. In the SDK, whether
    // members may invite depends on the group type.
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_MEMBER, callback::onError);
    if (group == null) return;
    List<V2TIMGroupMemberInfo> added = new ArrayList<>();
    List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
    for (String userID : userList) {
      if (!group.members.containsKey(userID)) added.add(answer(member(group, userID)));
      results.add(new V2TIMGroupMemberOperationResult());
    }
    callback.onSuccess(results);
    if (added.isEmpty()) return;
    V2TIMGroupMemberInfo opUser = answer(self(group));
    for (V2TIMGroupListener listener : listeners) listener.onMemberInvited(groupID, opUser, added);
  }

  /** Removes members of a lower role than the caller's; reason and duration are not kept. */
  public void kickGroupMember(String groupID, List<String> memberList, String reason, int duration,
      V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_ADMIN, callback::onError);
    if (group == null) return;
    List<V2TIMGroupMemberFullInfo> targets = new ArrayList<>();
    for (String userID : memberList) {
      V2TIMGroupMemberFullInfo target = below(group, userID, callback::onError);
      if (target == null) return;
      targets.add(target);
    }
    List<V2TIMGroupMemberInfo> kicked = new ArrayList<>();
    List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
    for (V2TIMGroupMemberFullInfo target : targets) {
      group.members.remove(target.getUserID());
      kicked.add(answer(target));
      results.add(new V2TIMGroupMemberOperationResult());
    }
    callback.onSuccess(results);
    V2TIMGroupMemberInfo opUser = answer(self(group));
    for (V2TIMGroupListener listener : listeners) listener.onMemberKicked(groupID, opUser, kicked);
  }

  /** The owner hands the group to another member and becomes a member. */
  public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
    Group group = find(groupID, V2TIM_GROUP_MEMBER_ROLE_SUPER, callback::onError);
    if (group == null) return;
    V2TIMGroupMemberFullInfo target = below(group, userID, callback::onError);
    if (target == null) return;
    self(group).role = V2TIM_GROUP_MEMBER_ROLE_MEMBER;
    target.role = V2TIM_GROUP_MEMBER_ROLE_SUPER;
    group.info.owner = userID;
    callback.onSuccess();
    infoChanged(groupID);
  }

  /** The group, if the logged-in user is in it with at least minRole; else null, the error answered. */
  private Group find(String groupID, int minRole, BiConsumer<Integer, String> onError) {
    String user = V2TIMManager.getInstance().getLoginUser();
    Group group = groups.get(groupID);
    if (user == null) {
      onError.accept(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
    } else if (group == null) {
      onError.accept(ERR_GROUP_NOT_FOUND, "no group " + groupID);
    } else if (!group.members.containsKey(user) || group.members.get(user).role < minRole) {
      onError.accept(ERR_NO_PERMISSION, "not allowed in " + groupID);
    } else {
      return group;
    }
    return null;
  }

  /** The member userID, if the logged-in user's role is above theirs; else null, the error answered. */
  private V2TIMGroupMemberFullInfo below(Group group, String userID, BiConsumer<Integer, String> onError) {
    V2TIMGroupMemberFullInfo target = group.members.get(userID);
    if (target == null) {
      onError.accept(V2TIMManager.ERR_INVALID_PARAMETERS, userID + " is not a member");
    } else if (target.role >= self(group).role) {
      onError.accept(ERR_NO_PERMISSION, "not allowed for " + userID);
    } else {
      return target;
    }
    return null;
  }

  private static V2TIMGroupMemberFullInfo self(Group group) {
    return group.members.get(V2TIMManager.getInstance().getLoginUser());
  }

  private static V2TIMGroupMemberFullInfo member(Group group, String userID) {
    V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
    member.setUserID(userID);
    group.members.put(userID, member);
    return member;
  }

  /** A member as answered: its own part and the user's profile. */
  private static V2TIMGroupMemberFullInfo answer(V2TIMGroupMemberFullInfo member) {
    V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
    info.setUserID(member.getUserID());
    info.setNameCard(member.getNameCard());
    info.role = member.role;
    info.muteUntil = member.muteUntil;
    V2TIMUserFullInfo profile = V2TIMManager.getFriendshipManager().profile(member.getUserID());
    info.nickName = profile.getNickName();
    info.faceUrl = profile.getFaceUrl();
    return info;
  }

  private void infoChanged(String groupID) {
    List<V2TIMGroupChangeInfo> changes = Collections.singletonList(new V2TIMGroupChangeInfo());
    for (V2TIMGroupListener listener : listeners) listener.onGroupInfoChanged(groupID, changes);
  }
}
