/*
 * Stand-in for the Tencent IM SDK's V2TIMConversationManager: the in-memory IM's group
 * conversations (one set per process, like the login) and their listeners. A group's conversation
 * is made when its receive option is first set.
 */
package com.tencent.imsdk.v2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
  private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<String, V2TIMConversation> groupConversations = new HashMap<>();

  V2TIMConversationManager() {}

  public void addConversationListener(V2TIMConversationListener listener) {
    listeners.add(listener);
  }

  int groupReceiveOpt(String groupID) {
    V2TIMConversation conversation = groupConversations.get(groupID);
    return conversation == null ? 0 : conversation.recvOpt;
  }

  /** Sets a group conversation's receive option and tells the listeners it changed. */
  void setGroupReceiveOpt(String groupID, int opt) {
    V2TIMConversation conversation = groupConversations.computeIfAbsent(groupID, V2TIMConversation::new);
    conversation.recvOpt = opt;
    List<V2TIMConversation> changed = Collections.singletonList(conversation);
    for (V2TIMConversationListener listener : listeners) listener.onConversationChanged(changed);
  }
}
