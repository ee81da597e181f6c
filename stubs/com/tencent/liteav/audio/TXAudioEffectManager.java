/*
 * Stand-in for TRTC's TXAudioEffectManager (ear monitoring, voice changer and reverb of the local
 * voice): a plain device that takes the settings.
 */
package com.tencent.liteav.audio;

public class TXAudioEffectManager {
  public void enableVoiceEarMonitor(boolean enable) {}

  public void setVoiceEarMonitorVolume(int volume) {}

  public void setVoiceChangerType(int type) {}

  public void setVoiceReverbType(int type) {}
}
