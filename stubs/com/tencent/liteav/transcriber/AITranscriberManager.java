/*
 * Stand-in for TRTC's AITranscriberManager (realtime transcription robots of a TRTC room, run by
 * the media server). It recognises no speech: it keeps which robots run, each in the room the
 * cloud was in when it started, and answers each start and stop later on the main looper, as from
 * a server. Tests play the server: it can stop answering, and it can send a transcribed segment.
 */
package com.tencent.liteav.transcriber;

import android.os.Handler;
import android.os.Looper;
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
  private final Handler main = new Handler(Looper.getMainLooper());
  /** Running robots to their rooms and to the users they transcribe. */
  private final Map<String, String> running = new HashMap<>();
  private final Map<String, List<String>> speakers = new HashMap<>();
  private boolean answering = true;

  /** roomId gives the room the cloud is in, "" outside one. */
  public AITranscriberManager(Supplier<String> roomId) {
    this.roomId = roomId;
  }

  public void addListener(AITranscriberListener listener) {
    listeners.add(listener);
  }

  public void removeListener(AITranscriberListener listener) {
    listeners.remove(listener);
  }

  public void startRealtimeTranscriber(TranscriberParams params) {
    if (!answering) return;
    String room = roomId.get();
    if (room.isEmpty()) {
      main.post(() -> {
        for (AITranscriberListener l : listeners) l.onRealtimeTranscriberError(room, params.transcriberRobotId, ERR_NOT_IN_ROOM, "not in a room");
      });
      return;
    }
    running.put(params.transcriberRobotId, room);
    speakers.put(params.transcriberRobotId, params.userIdsToTranscribe);
    main.post(() -> {
      for (AITranscriberListener l : listeners) l.onRealtimeTranscriberStarted(room, params.transcriberRobotId);
    });
  }

  public void stopRealtimeTranscriber(String robotId) {
    if (!answering) return;
    String room = running.remove(robotId);
    speakers.remove(robotId);
    if (room == null) return;
    main.post(() -> {
      for (AITranscriberListener l : listeners) l.onRealtimeTranscriberStopped(room, robotId, 0);
    });
  }

  // The server's side (tests play the server).
  /** While not answering, starts and stops are lost on the way to the server: nothing changes and nothing is told. */
  public void setAnswering(boolean answering) {
    this.answering = answering;
  }

  /** A segment of message.speakerUserId's speech from a running robot that transcribes that user, told in its room. */
  public void transcribe(String robotId, TranscriberMessage message) {
    String room = running.get(robotId);
    if (room == null || !speakers.get(robotId).contains(message.speakerUserId)) return;
    main.post(() -> {
      for (AITranscriberListener l : listeners) l.onReceiveTranscriberMessage(room, message);
    });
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
