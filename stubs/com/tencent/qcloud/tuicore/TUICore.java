/*
 * Stand-in for TUICore, Tencent's in-process event bus: subscribers registered for a key and
 * sub-key receive every event notified under them.
 */
package com.tencent.qcloud.tuicore;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TUICore {
  private static final Map<String, List<ITUINotification>> subscribers = new ConcurrentHashMap<>();

  private TUICore() {}

  public static void registerEvent(String key, String subKey, ITUINotification notification) {
    subscribers.computeIfAbsent(key + "\n" + subKey, k -> new CopyOnWriteArrayList<>()).add(notification);
  }

  public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
    List<ITUINotification> list = subscribers.get(key + "\n" + subKey);
    if (list == null) return;
    for (ITUINotification notification : list) {
      notification.onNotifyEvent(key, subKey, param);
    }
  }
}
