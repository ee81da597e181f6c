/*
 * Stand-in for the Tencent IM SDK's V2TIMConversation: a group or one-to-one conversation, its
 * last message, its unread count and (for a group) its receive option.
 */
package com.tencent.imsdk.v2;

public class V2TIMConversation {
  private final String groupID;
  private final String userID;
  private final V2TIMMessage lastMessage;
  private final int unreadCount;
  int recvOpt;

  V2TIMConversation(String groupID, String userID, V2TIMMessage lastMessage, int unreadCount) {
    this.groupID = groupID;
    this.userID = userID;
    this.lastMessage = lastMessage;
    this.unreadCount = unreadCount;
  }

  /** "group_" and the group's ID, or "c2c_" and the user's. */
  public String getConversationID() {
    return groupID != null ? "group_" + groupID : "c2c_" + userID;
  }

  public String getGroupID() {
    return groupID;
  }

  public String getUserID() {
    return userID;
  }

  public V2TIMMessage getLastMessage() {
    return lastMessage;
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  /** 0 receive, 1 do not receive, 2 receive without notifying. */
  public int getRecvOpt() {
    return recvOpt;
  }
}
