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
