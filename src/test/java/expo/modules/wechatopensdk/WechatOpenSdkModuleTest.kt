/*
 * Tests the WeChat open SDK module through reactHost calls under Robolectric, where WeChat is not
 * installed. In that setting, registration and the install check report false, and auth and pay
 * requests fail with E_WECHAT_NOT_INSTALLED. Responses are injected by calling onResp on
 * WXEntryActivity or WXPayEntryActivity. They reach JavaScript as reactHost events, or, while no
 * module instance is alive, a pay response is held until one consumePendingPayResponseAsync call
 * takes it. MainActivity is set up as each test instance is built, and the host is destroyed after
 * every test.
 */
package expo.modules.wechatopensdk

import com.calnonor.app.MainActivity
import com.calnonor.app.await
import com.calnonor.app.call
import com.calnonor.app.reactHost
import com.calnonor.app.wxapi.WXEntryActivity
import com.calnonor.app.wxapi.WXPayEntryActivity
import com.facebook.react.ReactHost
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WechatOpenSdkModuleTest {
  /**
   * JUnit builds a new instance for each test, so each test starts with a fresh MainActivity;
   * rejectsIncompleteRequests destroys it to reach the missing-activity error.
   */
  private val main = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val payParams = mapOf(
    "partnerId" to "1900000109", "prepayId" to "wx201410272009395522657a690389285100",
    "nonceStr" to "5K8264ILTKCH16CQ", "timeStamp" to "1412000000", "packageValue" to "Sign=WXPay", "sign" to "C380BEC2"
  )

  @After
  fun stop() {
    reactHost.destroy()
  }

  private fun wechat(function: String, vararg args: Any): ReactHost.Call =
    reactHost.call("WechatOpenSdk.$function", JSONArray(args.map { if (it is Map<*, *>) JSONObject(it) else it })).await()

  @Test
  fun registersRequestsAndRelaysResponses() {
    // Without WeChat the SDK refuses registration and finds WeChat absent.
    assertEquals(mapOf("registered" to false), wechat("registerWechatAppAsync", "wx0123456789abcdef").result)
    assertEquals(mapOf("installed" to false), wechat("isWechatInstalledAsync").result)
    // The entry activity finishes as soon as it is set up.
    assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().isFinishing)

    // An app id stored by an earlier run is read back after the restart.
    WechatOpenSdkStorage.saveAppId(RuntimeEnvironment.getApplication(), "wx0123456789abcdef")
    val auth = mapOf("scope" to "snsapi_userinfo", "state" to "login-1")
    assertEquals("E_WECHAT_NOT_INSTALLED", wechat("requestWechatAuthAsync", auth).errorCode)
    assertEquals("E_WECHAT_NOT_INSTALLED", wechat("sendWechatPayRequestAsync", payParams).errorCode)

    val entry = Robolectric.buildActivity(WXEntryActivity::class.java).get()
    // errCode 0 maps to status "success", and the event carries code and state, with errStr null.
    entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "081Kq4Ga1"; state = "login-1" })
    assertTrue(entry.isFinishing)
    val event = reactHost.events.single()
    assertEquals("onWechatAuthResponse", event.name)
    assertEquals(
      mapOf("type" to "auth", "status" to "success", "code" to "081Kq4Ga1", "state" to "login-1", "errCode" to 0, "errStr" to null),
      event.body
    )

    // With no module instance alive the response waits for one consume.
    reactHost.destroy()
    Robolectric.buildActivity(WXPayEntryActivity::class.java).get()
      .onResp(PayResp().apply { errCode = 0; transaction = "pay-1" })
    Robolectric.buildActivity(MainActivity::class.java).setup()
    assertEquals(
      mapOf("type" to "pay", "status" to "success", "errCode" to 0, "errStr" to null, "transaction" to "pay-1"),
      wechat("consumePendingPayResponseAsync").result
    )
    assertNull(wechat("consumePendingPayResponseAsync").result)
    assertEquals(1, reactHost.events.size)
  }

  @Test
  fun rejectsIncompleteRequests() {
    assertEquals("E_WECHAT_APP_ID_MISSING", wechat("registerWechatAppAsync", " ").errorCode)
    // A blank scope, or a missing state, makes the auth request invalid.
    assertEquals("E_WECHAT_AUTH_INVALID_REQUEST", wechat("requestWechatAuthAsync", mapOf("scope" to " ", "state" to "s")).errorCode)
    assertEquals("E_WECHAT_AUTH_INVALID_REQUEST", wechat("requestWechatAuthAsync", mapOf("scope" to "snsapi_userinfo")).errorCode)
    val pay = wechat("sendWechatPayRequestAsync", mapOf("partnerId" to "1900000109", "nonceStr" to " ", "sign" to "C380BEC2"))
    assertEquals("E_WECHAT_PAY_INVALID_REQUEST", pay.errorCode)
    // The message lists the missing keys in a fixed order. A blank nonceStr counts as missing,
    // while the partnerId and sign that were given are left out.
    assertEquals("WeChat pay params missing: prepayId,nonceStr,timeStamp,packageValue", pay.errorMessage)

    main.pause().stop().destroy()
    // Once MainActivity is destroyed, registration fails because no activity is available.
    assertEquals("E_WECHAT_ACTIVITY_MISSING", wechat("registerWechatAppAsync", "wx0123456789abcdef").errorCode)
  }

  @Test
  fun mapsResponseCodesToStatuses() {
    val entry = Robolectric.buildActivity(WXEntryActivity::class.java).get()
    // Auth codes 0, -2, -4 and -1 map to success, cancelled, denied and failed. For pay, -4 maps
    // to failed rather than denied.
    listOf(0, -2, -4, -1).forEach { code -> entry.onResp(SendAuth.Resp().apply { errCode = code }) }
    listOf(-2, -4).forEach { code -> entry.onResp(PayResp().apply { errCode = code }) }
    assertEquals(
      listOf("success", "cancelled", "denied", "failed", "cancelled", "failed"),
      reactHost.events.map { (it.body as Map<*, *>)["status"] }
    )
  }
}
