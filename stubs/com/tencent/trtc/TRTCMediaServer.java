/*
 * Part of the TRTC stand-in (TRTCCloud): stands in for the media server and the network behind it.
 * The server keeps each user's session: the room it is in and whether it publishes video and audio.
 * This process is one client, the user it entered a room as; a session entered under an earlier
 * login stays on the server (with its streams) when the client enters as another user. In a room,
 * the client hears each other user who publishes: entered at once, the first frames (video status 1,
 * playing) FIRST_FRAME_MS later, and every STATISTICS_MS the statistics of their streams, on the
 * main looper. Dropping the connection stops the statistics until it is restored; the videos it
 * plays go loading (status 2) on the drop and playing again once the connection is back.
 */
package com.tencent.trtc;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TRTCMediaServer {
  static final long FIRST_FRAME_MS = 500;
  static final long STATISTICS_MS = 2000;

  private static final class Session {
    final String roomId;
    boolean video;
    boolean audio;

    Session(String roomId, boolean video, boolean audio) {
      this.roomId = roomId;
      this.video = video;
      this.audio = audio;
    }
  }

  private final Map<String, Session> sessions = new HashMap<>();
  private final List<TRTCCloudListener> listeners;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final Runnable statistics = this::sendStatistics;
  /** The remote users whose video this client plays. */
  private final Set<String> playing = new LinkedHashSet<>();
  /** The user this client is in a room as; null outside a room. */
  private String localUser;
  private boolean camera;
  private boolean microphone;
  private boolean connected = true;

  TRTCMediaServer(List<TRTCCloudListener> listeners) {
    this.listeners = listeners;
  }

  void enter(String userId, String roomId) {
    // Another user's session stays on the server; this user starts with the devices off.
    if (localUser != null && !localUser.equals(userId)) {
      camera = false;
      microphone = false;
    }
    main.removeCallbacksAndMessages(null);
    playing.clear();
    localUser = userId;
    connected = true;
    sessions.put(userId, new Session(roomId, camera, microphone));
    for (String remote : publishers()) {
      main.post(() -> {
        for (TRTCCloudListener l : listeners) l.onRemoteUserEnterRoom(remote);
      });
      main.postDelayed(() -> {
        Session session = sessions.get(remote);
        if (session.video) playing.add(remote);
        for (TRTCCloudListener l : listeners) {
          if (session.video) {
            l.onRemoteVideoStatusUpdated(remote, 0, 1, 0, null);
            l.onFirstVideoFrame(remote, 0, 1280, 720);
          }
          if (session.audio) l.onFirstAudioFrame(remote);
        }
      }, FIRST_FRAME_MS);
    }
    main.postDelayed(statistics, STATISTICS_MS);
  }

  void exit() {
    main.removeCallbacksAndMessages(null);
    playing.clear();
    sessions.remove(localUser);
    localUser = null;
  }

  void publishVideo(boolean on) {
    camera = on;
    if (localUser != null) sessions.get(localUser).video = on;
  }

  void publishAudio(boolean on) {
    microphone = on;
    if (localUser != null) sessions.get(localUser).audio = on;
  }

  void dropConnection() {
    if (localUser == null || !connected) return;
    connected = false;
    for (TRTCCloudListener l : listeners) {
      l.onConnectionLost();
      for (String remote : playing) l.onRemoteVideoStatusUpdated(remote, 0, 2, 0, null);
    }
  }

  void restoreConnection() {
    if (localUser == null || connected) return;
    connected = true;
    for (TRTCCloudListener l : listeners) {
      l.onConnectionRecovery();
      for (String remote : playing) l.onRemoteVideoStatusUpdated(remote, 0, 1, 0, null);
    }
  }

  /** The other users publishing in the local user's room. */
  private List<String> publishers() {
    String roomId = sessions.get(localUser).roomId;
    List<String> users = new ArrayList<>();
    for (Map.Entry<String, Session> e : sessions.entrySet()) {
      Session s = e.getValue();
      if (!e.getKey().equals(localUser) && s.roomId.equals(roomId) && (s.video || s.audio)) users.add(e.getKey());
    }
    return users;
  }

  private void sendStatistics() {
    if (connected) {
      TRTCStatistics stats = new TRTCStatistics();
      for (String remote : publishers()) {
        TRTCStatistics.TRTCRemoteStatistics stream = new TRTCStatistics.TRTCRemoteStatistics();
        stream.userId = remote;
        if (sessions.get(remote).video) {
          stream.frameRate = 15;
          stream.videoBitrate = 1200;
        }
        stats.remoteArray.add(stream);
      }
      for (TRTCCloudListener l : listeners) l.onStatistics(stats);
    }
    main.postDelayed(statistics, STATISTICS_MS);
  }
}
