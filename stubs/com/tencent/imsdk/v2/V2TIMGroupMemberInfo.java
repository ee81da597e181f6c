/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupMemberInfo: a group member as the in-memory IM tells
 * of it; nickName and faceUrl come from the user's profile.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
  private String userID = "";
  private String nameCard = "";
  String nickName = "";
  String faceUrl = "";

  public String getUserID() {
    return userID;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  public String getNickName() {
    return nickName;
  }

  public String getFaceUrl() {
    return faceUrl;
  }

  public String getNameCard() {
    return nameCard;
  }

  /** In a setGroupMemberInfo request, null leaves the name card as it is. */
  public void setNameCard(String nameCard) {
    this.nameCard = nameCard;
  }
}
