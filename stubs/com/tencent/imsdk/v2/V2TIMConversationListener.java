/*
 * Stand-in for the Tencent IM SDK's V2TIMConversationListener: the conversation events the
 * in-memory IM (V2TIMConversationManager) raises.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
  public void onConversationChanged(List<V2TIMConversation> conversationList) {}
}
