/*
 * Checks the Alipay bridge: a pay call answers the mapped pay task result, and a bad order or a
 * missing activity is rejected with a named error code.
 */
package expo.modules.nativepayments

import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativePaymentsModuleTest {
  /**
   * Each test gets its own activity before it runs, so a pay call has one to use unless the test
   * destroys it.
   */
  private val main = Robolectric.buildActivity(MainActivity::class.java).setup()

  @After
  fun stop() {
    reactHost.destroy()
  }

  private fun pay(order: String) = reactHost.call("NativePayments.payWithAlipayAsync", JSONArray(listOf(order))).await()

  @Test
  fun answersPayTaskResult() {
    assertEquals(
      mapOf("provider" to "alipay", "resultStatus" to "6001", "memo" to "用户取消", "result" to ""),
      pay("app_id=2021000000000000&method=alipay.trade.app.pay&biz_content=%7B%22out_trade_no%22%3A%22T1%22%7D&sign=c2ln").result
    )
  }

  @Test
  fun checksActivityOrderAndMissingStatus() {
    assertEquals("E_NATIVE_PAYMENT_INVALID_ORDER", pay(" ").errorCode)
    main.pause().stop().destroy()
    // "" would also fail the order check, so getting the activity error shows the activity is
    // checked first.
    assertEquals("E_NATIVE_PAYMENT_ACTIVITY_MISSING", pay("").errorCode)
    // An empty result maps to a blank resultStatus with null memo and result.
    assertEquals(
      mapOf("provider" to "alipay", "resultStatus" to "", "memo" to null, "result" to null),
      alipayPaymentResult(emptyMap())
    )
  }
}
