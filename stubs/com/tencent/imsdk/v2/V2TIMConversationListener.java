/*
 * Stand-in for the Tencent IM SDK's V2TIMConversationListener: the conversation sync with the
 * server and the conversation changes the in-memory IM (V2TIMConversationManager) raises.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
  public void onSyncServerStart() {}

  public void onSyncServerFinish() {}

  public void onSyncServerFailed() {}

  public void onConversationChanged(List<V2TIMConversation> conversationList) {}
}
