/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupInfo: a group's profile as the in-memory IM
 * (V2TIMGroupManager) answers it, or the fields a setGroupInfo request changes (null: left as it is).
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
  private String groupID;
  private String groupName;
  private String notification;
  private String faceUrl;
  private Integer groupAddOpt;
  private Integer groupApproveOpt;
  String groupType = "";
  String owner = "";
  boolean allMuted;
  int memberCount;
  int role;
  int recvOpt;

  public String getGroupID() {
    return groupID;
  }

  public void setGroupID(String groupID) {
    this.groupID = groupID;
  }

  public String getGroupType() {
    return groupType;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getNotification() {
    return notification;
  }

  public void setNotification(String notification) {
    this.notification = notification;
  }

  public String getFaceUrl() {
    return faceUrl;
  }

  public void setFaceUrl(String faceUrl) {
    this.faceUrl = faceUrl;
  }

  /** Who may join: 0 nobody, 1 on approval, 2 anyone. */
  public int getGroupAddOpt() {
    return groupAddOpt == null ? 0 : groupAddOpt;
  }

  public void setGroupAddOpt(int opt) {
    groupAddOpt = opt;
  }

  /** Who may be invited, with the same values as getGroupAddOpt. */
  public int getGroupApproveOpt() {
    return groupApproveOpt == null ? 0 : groupApproveOpt;
  }

  public void setGroupApproveOpt(int opt) {
    groupApproveOpt = opt;
  }

  public String getOwner() {
    return owner;
  }

  public boolean isAllMuted() {
    return allMuted;
  }

  public int getMemberCount() {
    return memberCount;
  }

  /** The logged-in user's role in the group (V2TIMGroupMemberFullInfo's roles), 0 for none. */
  public int getRole() {
    return role;
  }

  /** The logged-in user's receive option for the group's messages. */
  public int getRecvOpt() {
    return recvOpt;
  }

  /** Copies the fields a request set onto this one; true if it set any. */
  boolean apply(V2TIMGroupInfo request) {
    if (request.groupName != null) groupName = request.groupName;
    if (request.notification != null) notification = request.notification;
    if (request.faceUrl != null) faceUrl = request.faceUrl;
    if (request.groupAddOpt != null) groupAddOpt = request.groupAddOpt;
    if (request.groupApproveOpt != null) groupApproveOpt = request.groupApproveOpt;
    return request.groupName != null || request.notification != null || request.faceUrl != null
        || request.groupAddOpt != null || request.groupApproveOpt != null;
  }
}
