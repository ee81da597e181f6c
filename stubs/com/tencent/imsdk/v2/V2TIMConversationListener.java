/*
 * Stand-in for the Tencent IM SDK's V2TIMConversationListener: the conversation sync with the
 * server.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMConversationListener {
  public void onSyncServerStart() {}

  public void onSyncServerFinish() {}

  public void onSyncServerFailed() {}
}
