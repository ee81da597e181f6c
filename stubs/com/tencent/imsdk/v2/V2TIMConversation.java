/*
 * Stand-in for the Tencent IM SDK's V2TIMConversation: a group or one-to-one conversation, its
 * last message and its unread count.
 */
package com.tencent.imsdk.v2;

public class V2TIMConversation {
  private final String groupID;
  private final String userID;
  private final V2TIMMessage lastMessage;
  private final int unreadCount;

  V2TIMConversation(String groupID, String userID, V2TIMMessage lastMessage, int unreadCount) {
    this.groupID = groupID;
    this.userID = userID;
    this.lastMessage = lastMessage;
    this.unreadCount = unreadCount;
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
}
