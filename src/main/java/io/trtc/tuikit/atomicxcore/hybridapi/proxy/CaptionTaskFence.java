/*
 * Stateless predicates over caption task snapshots, which are string-keyed maps. They decide
 * whether a stop may be requested, whether a receipt or error belongs to a snapshot, whether a
 * pending stop of another robot blocks a new request, and whether an incoming snapshot may replace
 * the active one. Callers pass in phases, outcome counts and clock values, and nothing is stored
 * between calls.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/** Pure caption-state predicates. */
public final class CaptionTaskFence {
  private CaptionTaskFence() {}
  public static boolean canRequestStop(
    String phase,
    int outcomeCount,
    double staleGateMs,
    double stopAgeMs,
    boolean cleanupUnavailable
  ) {
    // A stop is refused once released or cleanup_unknown, and after 4 outcomes. While already
    // stopping or cleanup_pending, it is allowed only when cleanup is unavailable and the stop has
    // aged past the gate. For example, phase stopping with stopAgeMs 8000 and gate 6000 gives true
    // if cleanup is unavailable, and false otherwise.
    return !"released".equals(phase)
      && !"cleanup_unknown".equals(phase)
      && outcomeCount < 4
      && (!("stopping".equals(phase) || "cleanup_pending".equals(phase))
        || cleanupUnavailable && stopAgeMs >= staleGateMs);
  }

  public static boolean matchesReceipt(Map<String, Object> snapshot, String roomId) {
    // An empty roomId never matches, even against a snapshot whose roomId is also empty. roomId
    // must not be null.
    return !roomId.isEmpty() && roomId.equals(snapshot.get("roomId"));
  }

  public static boolean errorApplies(
    Map<String, Object> snapshot,
    String failedRoomId,
    String failedRobotId
  ) {
    // An empty failedRobotId applies the error to whichever robot holds the matching, unreleased
    // room.
    return matchesReceipt(snapshot, failedRoomId)
      && !"released".equals(snapshot.get("phase"))
      && (failedRobotId.isEmpty() || failedRobotId.equals(snapshot.get("robotId")));
  }

  /** Highest numeric eventSequence among the snapshots, or 0 if none. */
  public static long eventSequenceFloor(Collection<? extends Map<String, Object>> snapshots) {
    long floor = 0;
    for (Map<String, Object> snapshot : snapshots) {
      Object value = snapshot.get("eventSequence");
      if (value instanceof Number) {
        floor = Math.max(floor, ((Number) value).longValue());
      }
    }
    return floor;
  }

  /** A non-released stop of another robot for the same account and speaker blocks the request. */
  public static boolean blocks(
    Map<String, Object> stopping,
    Map<String, Object> request,
    String userId,
    String dispatcherRobotId
  ) {
    // Only an unreleased stop by a different robot, for the same account and the same speaker, can
    // block.
    if ("released".equals(stopping.get("phase"))
      || dispatcherRobotId.equals(stopping.get("robotId"))
      || !Objects.equals(stopping.get("accountId"), request.get("accountId"))
      || !userId.equals(stopping.get("speakerUserId"))) {
      return false;
    }
    // In the same room it blocks even in cleanup_unknown. In another room, cleanup_unknown is the
    // one phase that does not block.
    if (Objects.equals(stopping.get("roomId"), request.get("roomId"))) {
      return true;
    }
    return !"cleanup_unknown".equals(stopping.get("phase"));
  }

  private static double number(Map<String, Object> snapshot, String key) {
    Object value = snapshot.get(key);
    // A missing or non-numeric value becomes NaN. The active side fails the finiteness check
    // below, while incoming NaN makes every comparison false and so does not reject.
    return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
  }

  public static boolean accepts(
    Map<String, Object> incoming,
    Map<String, Object> active,
    double now
  ) {
    for (String key :
      new String[] {
        "accountId", "roomId", "sessionId", "mediaOwnerId", "nativeGeneration"
      }) {
      Object value = incoming.get(key);
      // Each identity key must be a non-empty string equal to the active snapshot's value.
      if (!(value instanceof String) || ((String) value).isEmpty() || !value.equals(active.get(key))) {
        return false;
      }
    }
    double activeRequest = number(active, "requestSequence");
    double inRequest = number(incoming, "requestSequence");
    double activePolicy = number(active, "policyEpoch");
    double inPolicy = number(incoming, "policyEpoch");
    double activeCollector = number(active, "collectorEpoch");
    double inCollector = number(incoming, "collectorEpoch");
    double activeCollectorRequest = number(active, "collectorRequestSequence");
    double inCollectorRequest = number(incoming, "collectorRequestSequence");
    double activeDeadline = number(active, "robotDeadline");
    double inDeadline = number(incoming, "robotDeadline");
    // Rejects when the active request sequence is not strictly above the incoming one, or when the
    // active policy, collector and collector-request epochs are lexicographically lower. For
    // example, with policy 3 on both sides, active collector 2 against incoming 4 rejects.
    if (!Double.isFinite(activeRequest) || !Double.isFinite(activePolicy)
      || !Double.isFinite(activeCollector) || !Double.isFinite(activeCollectorRequest)
      || !Double.isFinite(activeDeadline)
      || activeRequest <= inRequest || activePolicy < inPolicy
      || activePolicy == inPolicy && activeCollector < inCollector
      || activePolicy == inPolicy && activeCollector == inCollector
      && activeCollectorRequest < inCollectorRequest) {
      return false;
    }
    // Also rejects an incoming deadline that has already passed while the active deadline is still
    // in the future, if both share the policy and collector epochs.
    return !(activeDeadline > now && inDeadline > 0 && inDeadline <= now
      && activePolicy == inPolicy && activeCollector == inCollector);
  }

  public static double stopWindow(int outcomeCount) {
    double[] windows = {7_000, 5_000, 10_000, 5_000};
    // The count is clamped to 0..3, so 2 gives 10000, 9 gives 5000 and -1 gives 7000.
    return windows[Math.min(Math.max(0, outcomeCount), 3)];
  }

  public static boolean leaseExpired(
    boolean stopConfirmed,
    double deadline,
    double now
  ) {
    // A confirmed stop never expires. An unconfirmed one expires when the deadline is at or before
    // now.
    return !stopConfirmed && deadline <= now;
  }
}
