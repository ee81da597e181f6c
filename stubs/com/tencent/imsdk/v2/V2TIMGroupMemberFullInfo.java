/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupMemberFullInfo: a member with its role and mute.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
  public static final int V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200;
  public static final int V2TIM_GROUP_MEMBER_ROLE_ADMIN = 300;
  public static final int V2TIM_GROUP_MEMBER_ROLE_SUPER = 400;

  int role = V2TIM_GROUP_MEMBER_ROLE_MEMBER;
  long muteUntil;

  public int getRole() {
    return role;
  }

  /** Seconds since the epoch; 0 when the member was never muted. */
  public long getMuteUntil() {
    return muteUntil;
  }
}
