/*
 * Stand-in for TRTC's TXBeautyManager (the camera image's smoothing, whiteness and ruddiness): a
 * plain renderer that takes the levels.
 */
package com.tencent.liteav.beauty;

public class TXBeautyManager {
  public void setBeautyLevel(float level) {}

  public void setWhitenessLevel(float level) {}

  public void setRuddyLevel(float level) {}
}
