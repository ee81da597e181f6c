/*
 * Stand-in for the Tencent IM SDK's V2TIMConversationManager: conversations as the messages kept by
 * V2TIMMessageManager make them ("group_" + group ID, "c2c_" + user ID), and the group
 * conversations' receive options (one set per process, like the login), told to the listeners. A
 * group's receive option is kept from when it is first set.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
  private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<String, Integer> groupReceiveOpts = new HashMap<>();

  V2TIMConversationManager() {}

  public void addConversationListener(V2TIMConversationListener listener) {
    listeners.add(listener);
  }

  public void removeConversationListener(V2TIMConversationListener listener) {
    listeners.remove(listener);
  }

  public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
    List<V2TIMConversation> conversations = new ArrayList<>();
    for (String id : conversationIDList) {
      boolean group = id.startsWith("group_");
      String peer = id.substring(group ? 6 : 4);
      conversations.add(conversation(group ? peer : null, group ? null : peer));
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

  /** The sync after a login: there is nothing to fetch, all is here already. */
  void syncServer() {
    for (V2TIMConversationListener listener : listeners) listener.onSyncServerStart();
    for (V2TIMConversationListener listener : listeners) listener.onSyncServerFinish();
  }

  int groupReceiveOpt(String groupID) {
    Integer opt = groupReceiveOpts.get(groupID);
    return opt == null ? 0 : opt;
  }

  /** Sets a group conversation's receive option and tells the listeners it changed. */
  void setGroupReceiveOpt(String groupID, int opt) {
    groupReceiveOpts.put(groupID, opt);
    List<V2TIMConversation> changed = Collections.singletonList(conversation(groupID, null));
    for (V2TIMConversationListener listener : listeners) listener.onConversationChanged(changed);
  }

  private V2TIMConversation conversation(String groupID, String userID) {
    String id = groupID != null ? "group_" + groupID : "c2c_" + userID;
    V2TIMMessage last = null;
    int unread = 0;
    for (V2TIMMessage message : V2TIMManager.getMessageManager().messages) {
      if (!V2TIMMessageManager.conversationID(message).equals(id)) continue;
      last = message;
      if (!message.isRead) unread++;
    }
    V2TIMConversation conversation = new V2TIMConversation(groupID, userID, last, unread);
    if (groupID != null) conversation.recvOpt = groupReceiveOpt(groupID);
    return conversation;
  }
}
