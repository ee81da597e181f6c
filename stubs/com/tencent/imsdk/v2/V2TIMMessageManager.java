/*
 * Stand-in for the Tencent IM SDK's V2TIMMessageManager: creates messages and sends them as the
 * logged-in user of the in-memory IM (V2TIMManager).
 */
package com.tencent.imsdk.v2;

import java.util.UUID;

public class V2TIMMessageManager {
  V2TIMMessageManager() {}

  public V2TIMMessage createTextMessage(String text) {
    V2TIMMessage message = new V2TIMMessage();
    message.textElem = new V2TIMTextElem(text);
    return message;
  }

  public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
    V2TIMMessage message = new V2TIMMessage();
    message.customElem = new V2TIMCustomElem(data, description);
    return message;
  }

  /** Sends to a user (receiver) or a group (groupID); the sent message is the answer. */
  public void sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
      boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
    String sender = V2TIMManager.getInstance().getLoginUser();
    if (sender == null) {
      callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    if ((groupID == null || groupID.isEmpty()) && (receiver == null || receiver.isEmpty())) {
      callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no receiver or group");
      return;
    }
    message.msgID = UUID.randomUUID().toString();
    message.sender = sender;
    message.groupID = groupID;
    message.timestamp = System.currentTimeMillis() / 1000;
    callback.onSuccess(message);
  }

  // The contact store's part.
  /** opt: 0 receive, 1 do not receive, 2 receive without notifying; set on the group's conversation. */
  public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
    if (!V2TIMManager.getGroupManager().isMember(groupID, callback::onError)) return;
    callback.onSuccess();
    V2TIMManager.getConversationManager().setGroupReceiveOpt(groupID, opt);
  }
}
