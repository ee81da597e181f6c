/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupListener: the group events the in-memory IM
 * (V2TIMGroupManager) raises.
 */
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * The SDK's listener declares further callbacks, such as onMemberEnter and
 * onGroupAttributeChanged, that this stub does not have.
 */
public abstract class V2TIMGroupListener {
  public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {}

  public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {}

  public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {}

  public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> changeInfoList) {}

  public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {}

  public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {}

  public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {}

  public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {}
}
