/*
 * Exposes one async function to JavaScript that checks an Alipay order string, runs the Alipay
 * payment on the current activity and returns a reshaped result map.
 */
package expo.modules.nativepayments

import com.alipay.sdk.app.PayTask
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class NativePaymentsModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("NativePayments")

    AsyncFunction("payWithAlipayAsync") { orderString: String ->
      val activity = appContext.currentActivity
        ?: throw CodedException("E_NATIVE_PAYMENT_ACTIVITY_MISSING", "Current Android activity is unavailable", null)

      // Whitespace-only strings also fail this check, and it runs after the activity lookup, so a
      // missing activity is reported first.
      if (orderString.isBlank()) {
        throw CodedException("E_NATIVE_PAYMENT_INVALID_ORDER", "Alipay order string is empty", null)
      }

      val rawResult = PayTask(activity).payV2(orderString, true)
      alipayPaymentResult(rawResult)
    }
  }
}
