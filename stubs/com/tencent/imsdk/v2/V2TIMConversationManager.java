/*
 * Stand-in for the Tencent IM SDK's V2TIMConversationManager: conversations as the messages kept by
 * V2TIMMessageManager make them ("group_" + group ID, "c2c_" + user ID).
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
  V2TIMConversationManager() {}

  /** Nothing is told here: there is no server to sync conversations with. */
  public void addConversationListener(V2TIMConversationListener listener) {}

  public void removeConversationListener(V2TIMConversationListener listener) {}

  public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
    List<V2TIMConversation> conversations = new ArrayList<>();
    for (String id : conversationIDList) {
      V2TIMMessage last = null;
      int unread = 0;
      for (V2TIMMessage message : V2TIMManager.getMessageManager().messages) {
        if (!V2TIMMessageManager.conversationID(message).equals(id)) continue;
        last = message;
        if (!message.isRead) unread++;
      }
      boolean group = id.startsWith("group_");
      String peer = id.substring(group ? 6 : 4);
      conversations.add(new V2TIMConversation(group ? peer : null, group ? null : peer, last, unread));
    }
    callback.onSuccess(conversations);
  }

  /** Marks the conversation's messages read; the timestamp and sequence bounds of the SDK are not kept here. */
  public void cleanConversationUnreadMessageCount(String conversationID, long cleanTimestamp, long cleanSequence, V2TIMCallback callback) {
    for (V2TIMMessage message : V2TIMManager.getMessageManager().messages) {
      if (V2TIMMessageManager.conversationID(message).equals(conversationID)) message.isRead = true;
    }
    callback.onSuccess();
  }
}
