/*
 * Stand-in for the Tencent IM SDK's V2TIMMessageManager: creates messages and sends them as the
 * logged-in user of the in-memory IM (V2TIMManager), keeping the sent, received and locally stored
 * ones, and tells its advanced message listeners of what other users send (deliverMessage,
 * deliverC2CReadReceipt: the server's side). It has no translation service: translateText answers
 * each text unchanged.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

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
      message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
      callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    if ((groupID == null || groupID.isEmpty()) && (receiver == null || receiver.isEmpty())) {
      message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
      callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no receiver or group");
      return;
    }
    fill(message, sender, receiver, groupID, V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);
    // An online-only message (such as a typing notice) is not kept in the history.
    if (!onlineUserOnly) messages.add(message);
    callback.onSuccess(message);
  }

  // Images, local storage, history, lookup and translation (the hybrid API's communication).
  /** Every message sent, received or stored here, oldest first. */
  final List<V2TIMMessage> messages = new CopyOnWriteArrayList<>();

  private void fill(V2TIMMessage message, String sender, String userID, String groupID, int status) {
    message.msgID = UUID.randomUUID().toString();
    message.sender = sender;
    message.userID = userID;
    message.groupID = groupID;
    message.timestamp = System.currentTimeMillis() / 1000;
    message.status = status;
    message.isSelf = sender.equals(V2TIMManager.getInstance().getLoginUser());
    message.isRead = message.isSelf;
  }

  /** The message's conversation: "group_" and the group ID, or "c2c_" and the other user's. */
  static String conversationID(V2TIMMessage message) {
    return message.groupID != null && !message.groupID.isEmpty() ? "group_" + message.groupID : "c2c_" + message.userID;
  }

  public V2TIMMessage createImageMessage(String imagePath) {
    V2TIMMessage message = new V2TIMMessage();
    message.imageElem = new V2TIMImageElem(imagePath);
    return message;
  }

  public void insertGroupMessageToLocalStorage(V2TIMMessage message, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
    fill(message, sender, null, groupID, V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED);
    messages.add(message);
    callback.onSuccess(message);
  }

  public void insertC2CMessageToLocalStorage(V2TIMMessage message, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
    fill(message, sender, userID, null, V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED);
    messages.add(message);
    callback.onSuccess(message);
  }

  /** The conversation's messages older than the option's last message, newest first; local and cloud are the same here. */
  public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
    String conversation = option.getGroupID() != null ? "group_" + option.getGroupID() : "c2c_" + option.getUserID();
    int end = option.getLastMsg() == null ? messages.size() : messages.indexOf(option.getLastMsg());
    List<V2TIMMessage> page = new ArrayList<>();
    for (int i = end - 1; i >= 0 && page.size() < option.getCount(); i--) {
      if (conversationID(messages.get(i)).equals(conversation)) page.add(messages.get(i));
    }
    callback.onSuccess(page);
  }

  public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
    List<V2TIMMessage> found = new ArrayList<>();
    for (V2TIMMessage message : messages) if (messageIDList.contains(message.msgID)) found.add(message);
    callback.onSuccess(found);
  }

  public void translateText(List<String> sourceTextList, String source, String target, V2TIMValueCallback<HashMap<String, String>> callback) {
    HashMap<String, String> translated = new HashMap<>();
    for (String text : sourceTextList) translated.put(text, text);
    callback.onSuccess(translated);
  }

  private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

  public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    listeners.add(listener);
  }

  public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    listeners.remove(listener);
  }

  // The server's side (tests play the server): what other users send reaches the logged-in user.
  /** sender's message to the logged-in user, or to groupID if set and the user is in it; an online-only one is not kept. */
  public void deliverMessage(V2TIMMessage message, String sender, String groupID, boolean onlineUserOnly) {
    if (V2TIMManager.getInstance().getLoginUser() == null) return;
    if (groupID != null && !V2TIMManager.getGroupManager().isMember(groupID, (code, desc) -> {})) return;
    fill(message, sender, groupID == null ? sender : null, groupID, V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);
    if (!onlineUserOnly) messages.add(message);
    for (V2TIMAdvancedMsgListener listener : listeners) listener.onRecvNewMessage(message);
  }

  /** userID has read the one-to-one messages the logged-in user sent them. */
  public void deliverC2CReadReceipt(String userID) {
    if (V2TIMManager.getInstance().getLoginUser() == null) return;
    List<V2TIMMessageReceipt> receipts = Collections.singletonList(new V2TIMMessageReceipt(userID, System.currentTimeMillis() / 1000));
    for (V2TIMAdvancedMsgListener listener : listeners) listener.onRecvC2CReadReceipt(receipts);
  }

  // The contact store's part.
  /** opt: 0 receive, 1 do not receive, 2 receive without notifying; set on the group's conversation. */
  public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
    if (!V2TIMManager.getGroupManager().isMember(groupID, callback::onError)) return;
    callback.onSuccess();
    V2TIMManager.getConversationManager().setGroupReceiveOpt(groupID, opt);
  }
}
