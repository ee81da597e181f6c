/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupMemberChangeInfo: a member's new mute.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberChangeInfo {
  private final String userID;
  private final long muteTime;

  V2TIMGroupMemberChangeInfo(String userID, long muteTime) {
    this.userID = userID;
    this.muteTime = muteTime;
  }

  public String getUserID() {
    return userID;
  }

  /** Seconds from now; 0 when the mute was lifted. */
  public long getMuteTime() {
    return muteTime;
  }
}
