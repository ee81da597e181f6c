/*
 * Stand-in for the Tencent IM SDK's V2TIMMessage: a message of the in-memory IM, filled in by
 * V2TIMMessageManager when it is created and sent.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
  public static final int V2TIM_PRIORITY_NORMAL = 2;

  String msgID;
  String sender;
  String groupID;
  long timestamp;
  V2TIMTextElem textElem;
  V2TIMCustomElem customElem;
  private String cloudCustomData;

  // The peer, images, local data, read and send state (the hybrid API's communication).
  public static final int V2TIM_MSG_STATUS_SENDING = 1;
  public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
  public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
  public static final int V2TIM_MSG_STATUS_LOCAL_IMPORTED = 5;

  String userID;
  V2TIMImageElem imageElem;
  int status = V2TIM_MSG_STATUS_SENDING;
  boolean isSelf;
  boolean isRead;
  private String localCustomData;

  /** The other user of a one-to-one message. */
  public String getUserID() {
    return userID;
  }

  public V2TIMImageElem getImageElem() {
    return imageElem;
  }

  public int getStatus() {
    return status;
  }

  public boolean isSelf() {
    return isSelf;
  }

  public boolean isRead() {
    return isRead;
  }

  public String getLocalCustomData() {
    return localCustomData;
  }

  public void setLocalCustomData(String data) {
    localCustomData = data;
  }

  public String getMsgID() {
    return msgID;
  }

  public String getSender() {
    return sender;
  }

  public String getGroupID() {
    return groupID;
  }

  /** Seconds. */
  public long getTimestamp() {
    return timestamp;
  }

  public V2TIMTextElem getTextElem() {
    return textElem;
  }

  public V2TIMCustomElem getCustomElem() {
    return customElem;
  }

  public String getCloudCustomData() {
    return cloudCustomData;
  }

  public void setCloudCustomData(String data) {
    cloudCustomData = data;
  }
}
