/*
 * Stand-in for TRTC's TXDeviceManager (the local camera's controls): a plain device.
 */
package com.tencent.liteav.device;

public class TXDeviceManager {
  public void switchCamera(boolean frontCamera) {}
}
