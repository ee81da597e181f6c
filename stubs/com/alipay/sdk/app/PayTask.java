/*
 * Billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The served one
 * can't finish here: without the Alipay app it loads its own pay page from Alipay's servers and
 * waits. This one answers unpaid, as when the user leaves the payment: resultStatus "6001".
 */
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.Map;

public class PayTask {
  public PayTask(Activity activity) {}

  public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
    return Map.of("resultStatus", "6001", "memo", "用户取消", "result", "");
  }
}
