/*
 * Stand-in for the Tencent IM SDK's V2TIMMessageListGetOption: which conversation's history to
 * read, how many messages, and from which message back.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
  public static final int V2TIM_GET_CLOUD_OLDER_MSG = 1;
  public static final int V2TIM_GET_LOCAL_OLDER_MSG = 3;

  private String groupID;
  private String userID;
  private int count;
  /**
   * getType is only kept here; this stub's getHistoryMessageList never reads it, so local and
   * cloud requests give the same messages.
   */
  private int getType;
  private V2TIMMessage lastMsg;

  public String getGroupID() {
    return groupID;
  }

  public void setGroupID(String groupID) {
    this.groupID = groupID;
  }

  public String getUserID() {
    return userID;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getGetType() {
    return getType;
  }

  public void setGetType(int getType) {
    this.getType = getType;
  }

  public V2TIMMessage getLastMsg() {
    return lastMsg;
  }

  public void setLastMsg(V2TIMMessage lastMsg) {
    this.lastMsg = lastMsg;
  }
}
