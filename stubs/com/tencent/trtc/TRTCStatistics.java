/*
 * Stand-in for TRTC's TRTCStatistics: the media statistics a TRTCCloud reports to its listeners.
 */
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCStatistics {
  public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

  /** One remote user's stream. */
  public static class TRTCRemoteStatistics {
    public String userId = "";
    public int streamType;
    public int frameRate;
    public int videoBitrate;
  }
}
