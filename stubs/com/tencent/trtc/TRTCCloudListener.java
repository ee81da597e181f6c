/*
 * Stand-in for TRTC's TRTCCloudListener: the events TRTCCloud reports to its listeners.
 */
package com.tencent.trtc;

import android.os.Bundle;
import java.util.ArrayList;

public abstract class TRTCCloudListener {
  /** A positive result is the time the entry took; zero or less is an error code. */
  public void onEnterRoom(long result) {}

  public void onExitRoom(int reason) {}

  public void onCameraDidReady() {}

  public void onMicDidReady() {}

  public void onScreenCaptureStarted() {}

  public void onScreenCaptureStopped(int reason) {}

  public void onRemoteUserEnterRoom(String userId) {}

  public void onRemoteUserLeaveRoom(String userId, int reason) {}

  public void onFirstVideoFrame(String userId, int streamType, int width, int height) {}

  public void onFirstAudioFrame(String userId) {}

  public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {}

  public void onStatistics(TRTCStatistics statistics) {}

  public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {}

  public void onConnectionLost() {}

  public void onTryToReconnect() {}

  public void onConnectionRecovery() {}

  public void onAudioRouteChanged(int route, int fromRoute) {}

  public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {}

  public void onError(int errCode, String errMsg, Bundle extraInfo) {}
}
