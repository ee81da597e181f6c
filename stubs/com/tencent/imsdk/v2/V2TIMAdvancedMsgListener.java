/*
 * Stand-in for the Tencent IM SDK's V2TIMAdvancedMsgListener: messages and read receipts arriving
 * from other users.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMAdvancedMsgListener {
  public void onRecvNewMessage(V2TIMMessage msg) {}

  public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {}
}
