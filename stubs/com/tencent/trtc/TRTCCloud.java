/*
 * Stand-in for TRTC's TRTCCloud (the local camera, microphone and screen, and the media room):
 * a plain device that takes every setting and reports each start to its listeners at once, and
 * the room's entry on the main looper. What the room's other users publish comes from
 * TRTCMediaServer.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.liteav.transcriber.AITranscriberManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TRTCCloud {
  private static TRTCCloud instance;
  private final List<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
  private final TXDeviceManager deviceManager = new TXDeviceManager();
  private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
  private final TXBeautyManager beautyManager = new TXBeautyManager();
  private boolean inRoom;
  private String roomId = "";
  private final Set<String> mutedRemoteAudio = new HashSet<>();
  private boolean allRemoteAudioMuted;
  private final AITranscriberManager transcriberManager = new AITranscriberManager(() -> roomId);
  private boolean capturingScreen;
  private final TRTCMediaServer server = new TRTCMediaServer(listeners);

  private TRTCCloud() {}

  public static synchronized TRTCCloud sharedInstance(Context context) {
    if (instance == null) instance = new TRTCCloud();
    return instance;
  }

  public void addListener(TRTCCloudListener listener) {
    listeners.add(listener);
  }

  public void removeListener(TRTCCloudListener listener) {
    listeners.remove(listener);
  }

  // The entry being made: as on a device, onEnterRoom comes later (posted to the main looper), and
  // an exitRoom before then drops it.
  private Object entering;

  public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
    inRoom = true;
    roomId = params.strRoomId;
    Object entry = entering = new Object();
    new Handler(Looper.getMainLooper()).post(() -> {
      if (entering != entry) return;
      entering = null;
      for (TRTCCloudListener l : listeners) l.onEnterRoom(1);
    });
    server.enter(params.userId, params.strRoomId);
  }

  public void exitRoom() {
    if (!inRoom) return;
    entering = null;
    inRoom = false;
    roomId = "";
    server.exit();
    for (TRTCCloudListener l : listeners) l.onExitRoom(0);
  }

  public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    server.publishVideo(true);
    for (TRTCCloudListener l : listeners) l.onCameraDidReady();
  }

  public void stopLocalPreview() {
    server.publishVideo(false);
  }

  public void startLocalAudio(int quality) {
    server.publishAudio(true);
    for (TRTCCloudListener l : listeners) l.onMicDidReady();
  }

  public void stopLocalAudio() {
    server.publishAudio(false);
  }

  public void muteLocalAudio(boolean mute) {}

  public void setAudioRoute(int route) {}

  public void setAudioPlayoutVolume(int volume) {}

  public void setAudioCaptureVolume(int volume) {}

  public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {}

  public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {}

  public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParams) {
    capturingScreen = true;
    for (TRTCCloudListener l : listeners) l.onScreenCaptureStarted();
  }

  public void stopScreenCapture() {
    if (!capturingScreen) return;
    capturingScreen = false;
    for (TRTCCloudListener l : listeners) l.onScreenCaptureStopped(0);
  }

  public void muteRemoteAudio(String userId, boolean mute) {
    if (mute) mutedRemoteAudio.add(userId);
    else mutedRemoteAudio.remove(userId);
  }

  public void muteAllRemoteAudio(boolean mute) {
    allRemoteAudioMuted = mute;
  }

  /** This stand-in's own view of its model (the SDK has no such call): whether the user's audio is muted here. */
  public boolean isRemoteAudioMuted(String userId) {
    return allRemoteAudioMuted || mutedRemoteAudio.contains(userId);
  }

  /** The realtime transcriber of the room this cloud is in. */
  public AITranscriberManager getAITranscriberManager() {
    return transcriberManager;
  }

  public TXDeviceManager getDeviceManager() {
    return deviceManager;
  }

  public TXAudioEffectManager getAudioEffectManager() {
    return audioEffectManager;
  }

  public TXBeautyManager getBeautyManager() {
    return beautyManager;
  }

  // The network's side (tests play it): the connection to the media server drops and comes back.
  /** In a room, the listeners hear onConnectionLost. */
  public void dropConnection() {
    server.dropConnection();
  }

  /** In a room with the connection dropped, the listeners hear onConnectionRecovery. */
  public void restoreConnection() {
    server.restoreConnection();
  }
}
