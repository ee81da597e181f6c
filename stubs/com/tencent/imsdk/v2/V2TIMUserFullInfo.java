/*
 * Stand-in for the Tencent IM SDK's V2TIMUserFullInfo: a user's profile in the in-memory IM, or
 * the fields a setSelfInfo request changes (null: left as it is).
 */
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
  private String nickName;
  private String faceUrl;

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getFaceUrl() {
    return faceUrl;
  }

  public void setFaceUrl(String faceUrl) {
    this.faceUrl = faceUrl;
  }
}
