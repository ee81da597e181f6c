/*
 * Stand-in for the Tencent IM SDK's V2TIMFriendshipListener: the friend events the in-memory IM
 * (V2TIMFriendshipManager) raises.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMFriendshipListener {
  public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {}
}
