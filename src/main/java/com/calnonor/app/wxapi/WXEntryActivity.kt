/*
 * Receives the callbacks the WeChat app sends back, passes each response to WechatOpenSdkModule
 * and then closes. The SDK client is built lazily from the stored app id. Every intent, from
 * onCreate or onNewIntent, goes through handleWechatIntent, which lets the SDK invoke onReq or
 * onResp.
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

class WXEntryActivity : Activity(), IWXAPIEventHandler {
  /**
   * Stays null when no app id has been stored, so every intent then counts as unhandled.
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
    // Replaces the stored intent so later reads of intent return the newest callback, not the one
    // that started the activity.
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
    // Finishes even for a null response, so the activity does not linger after the SDK reports
    // back.
    finish()
  }

  private fun handleWechatIntent(intent: Intent?) {
    // A null wechatApi yields null, which is not true, so a missing app id finishes the activity
    // just like an unhandled intent.
    if (intent == null || wechatApi?.handleIntent(intent, this) != true) {
      finish()
    }
  }
}
