/*
 * Stand-in for TUICore's ITUINotification: a subscriber of the TUICore event bus.
 */
package com.tencent.qcloud.tuicore.interfaces;

import java.util.Map;

public interface ITUINotification {
  void onNotifyEvent(String key, String subKey, Map<String, Object> param);
}
