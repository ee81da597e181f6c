/*
 * Stand-in for TRTC's TRTCCloudListener: the events TRTCCloud reports to its listeners.
 */
package com.tencent.trtc;

public abstract class TRTCCloudListener {
  /** A positive result is the time the entry took; zero or less is an error code. */
  public void onEnterRoom(long result) {}

  public void onExitRoom(int reason) {}

  public void onCameraDidReady() {}

  public void onMicDidReady() {}

  public void onScreenCaptureStarted() {}

  public void onScreenCaptureStopped(int reason) {}
}
