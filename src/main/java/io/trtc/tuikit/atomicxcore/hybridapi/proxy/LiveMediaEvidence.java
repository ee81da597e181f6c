/*
 * Judges whether remote media is really playing by combining first-frame flags, the time of the
 * last statistics and the video play status. Each time live evidence is dropped, whether through
 * interrupt, clear or staleness, continuity increases, so a changed value shows an interruption.
 * playing() ages out statistics before answering.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy;

/** Remote video and audio playback evidence. */
public final class LiveMediaEvidence {
  private static final long STALE_MEDIA_GATE_MS = 6_000;

  public boolean firstRemoteVideoRendered;
  public boolean firstRemoteAudioPlayed;
  public long continuity;
  public long lastStatistics = -1;
  public int videoStatus = -1;
  public String reason = "awaiting-evidence";

  public void firstVideo() {
    firstRemoteVideoRendered = true;
  }
  public void firstAudio() {
    firstRemoteAudioPlayed = true;
  }

  public void stats(long elapsedMs) {
    lastStatistics = elapsedMs;
  }

  public void status(int playStatus) {
    // Any status other than 1 first drops statistics and status, so playing stays false until new
    // statistics arrive.
    if (playStatus != 1) interrupt();
    videoStatus = playStatus;
    if (playStatus == 0) {
      firstRemoteVideoRendered = false;
      reason = "stopped";
    } else if (playStatus == 2) {
      reason = "loading";
    }
  }

  public void interrupt() {
    // Continuity counts only when there was live evidence to lose, so repeated interrupts add just
    // one.
    if (lastStatistics >= 0 || videoStatus == 1) continuity++;
    lastStatistics = -1;
    videoStatus = -1;
  }

  public void clear(String value) {
    if (firstRemoteVideoRendered || firstRemoteAudioPlayed || lastStatistics >= 0
      || videoStatus == 1) {
      continuity++;
    }
    firstRemoteVideoRendered = false;
    firstRemoteAudioPlayed = false;
    lastStatistics = -1;
    videoStatus = -1;
    reason = value;
  }

  public boolean playing(long nowElapsedMs) {
    // Statistics older than the gate, or from a later clock value, count as stale.
    if (lastStatistics >= 0
      && (nowElapsedMs < lastStatistics
        || nowElapsedMs - lastStatistics > STALE_MEDIA_GATE_MS)) {
      clear("stale");
    }
    // All three signals are required: a rendered first frame, status 1 and fresh statistics.
    return firstRemoteVideoRendered && videoStatus == 1 && lastStatistics >= 0;
  }
}
