/*
 * Stand-in for the Tencent IM SDK's V2TIMOfflinePushInfo: a message's offline push settings
 * (there is no push service here).
 */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
  public void disablePush(boolean disable) {}
}
