/*
 * Stand-in for the Tencent IM SDK's V2TIMConversation: a group conversation of the in-memory IM
 * with its receive option.
 */
package com.tencent.imsdk.v2;

public class V2TIMConversation {
  private final String groupID;
  int recvOpt;

  V2TIMConversation(String groupID) {
    this.groupID = groupID;
  }

  /** "group_" and the group's ID. */
  public String getConversationID() {
    return "group_" + groupID;
  }

  public String getGroupID() {
    return groupID;
  }

  /** 0 receive, 1 do not receive, 2 receive without notifying. */
  public int getRecvOpt() {
    return recvOpt;
  }
}
