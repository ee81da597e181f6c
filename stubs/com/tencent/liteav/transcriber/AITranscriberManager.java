/*
 * Stand-in for TRTC's AITranscriberManager (realtime transcription robots of a TRTC room). It
 * recognises no speech: it keeps which robots run, each in the room the cloud was in when it
 * started, and tells its listeners when one starts or stops.
 */
package com.tencent.liteav.transcriber;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class AITranscriberManager {
  // This stand-in's own code for a start outside a room.
  static final int ERR_NOT_IN_ROOM = -1;

  private final Supplier<String> roomId;
  private final List<AITranscriberListener> listeners = new CopyOnWriteArrayList<>();
  /** Running robots to their rooms. */
  private final Map<String, String> running = new HashMap<>();

  /** roomId gives the room the cloud is in, "" outside one. */
  public AITranscriberManager(Supplier<String> roomId) {
    this.roomId = roomId;
  }

  public void addListener(AITranscriberListener listener) {
    listeners.add(listener);
  }

  public void startRealtimeTranscriber(TranscriberParams params) {
    String room = roomId.get();
    if (room.isEmpty()) {
      for (AITranscriberListener l : listeners) l.onRealtimeTranscriberError(room, params.transcriberRobotId, ERR_NOT_IN_ROOM, "not in a room");
      return;
    }
    running.put(params.transcriberRobotId, room);
    for (AITranscriberListener l : listeners) l.onRealtimeTranscriberStarted(room, params.transcriberRobotId);
  }

  public void stopRealtimeTranscriber(String robotId) {
    String room = running.remove(robotId);
    if (room == null) return;
    for (AITranscriberListener l : listeners) l.onRealtimeTranscriberStopped(room, robotId, 0);
  }

  public interface AITranscriberListener {
    void onRealtimeTranscriberStarted(String roomId, String transcriberRobotId);

    void onRealtimeTranscriberStopped(String roomId, String transcriberRobotId, int reason);

    void onRealtimeTranscriberError(String roomId, String transcriberRobotId, int errorCode, String errorMessage);

    void onReceiveTranscriberMessage(String roomId, TranscriberMessage message);
  }

  /** A robot to start: who it transcribes, from which language, into which ones. */
  public static class TranscriberParams {
    public String transcriberRobotId = "";
    public String sourceLanguage = "";
    public List<String> userIdsToTranscribe = Collections.emptyList();
    public List<String> translationLanguages = Collections.emptyList();
  }

  /** A transcribed segment of a speaker's speech and its translations by language. */
  public static class TranscriberMessage {
    public String segmentId = "";
    public String speakerUserId = "";
    public String sourceText = "";
    public Map<String, String> translationTexts = Collections.emptyMap();
    public long timestamp;
    public boolean isCompleted;
  }
}
