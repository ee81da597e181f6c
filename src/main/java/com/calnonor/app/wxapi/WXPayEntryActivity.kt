/*
 * Handles WeChat callbacks addressed to WXPayEntryActivity with the same steps as WXEntryActivity.
 * Responses go to WechatOpenSdkModule, and the activity finishes once a response arrives or an
 * intent cannot be handled.
 */
package com.calnonor.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import expo.modules.wechatopensdk.WechatOpenSdkModule
import expo.modules.wechatopensdk.WechatOpenSdkStorage

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
  /**
   * Evaluated on first use. It is null if WechatOpenSdkStorage has no app id for this context.
   */
  private val wechatApi by lazy {
    WechatOpenSdkStorage.readAppId(this)?.let { appId ->
      WXAPIFactory.createWXAPI(this, appId, false)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    handleWechatIntent(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Keeps getIntent in step with the intent being handled when the running activity is reused.
    setIntent(intent)
    handleWechatIntent(intent)
  }

  override fun onReq(req: BaseReq?) {
    // Incoming requests from WeChat are ignored.
  }

  override fun onResp(resp: BaseResp?) {
    if (resp != null) {
      WechatOpenSdkModule.dispatchWechatResponse(resp)
    }
    // Closes the activity after any response, including a null one that is not forwarded.
    finish()
  }

  private fun handleWechatIntent(intent: Intent?) {
    // Covers three exits at once: no intent, no client, or the SDK reporting the intent as not
    // handled.
    if (intent == null || wechatApi?.handleIntent(intent, this) != true) {
      finish()
    }
  }
}
