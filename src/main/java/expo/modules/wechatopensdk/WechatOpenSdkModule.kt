/*
 * Exposes WeChat Open SDK app registration, an install check, login and payment launch to
 * JavaScript as an Expo module. The registered AppID lives in a companion field shared by all
 * instances and is also persisted through WechatOpenSdkStorage, so later calls can rebuild the API
 * after the process restarts. Auth and pay calls only report whether the request was launched. The
 * real outcome arrives later through dispatchWechatResponse, which emits events to live instances
 * or, when none exist, stores the latest result for the consume functions. Auth and pay calls need
 * a prior successful registerWechatAppAsync or a saved AppID.
 */
package expo.modules.wechatopensdk

import android.app.Activity
import android.content.pm.PackageManager

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class WechatOpenSdkModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("WechatOpenSdk")

    Events("onWechatAuthResponse", "onWechatPayResponse")

    // Membership in moduleInstances decides whether responses become events or are held as
    // pending.
    OnCreate {
      moduleInstances.add(this@WechatOpenSdkModule)
    }

    OnDestroy {
      moduleInstances.remove(this@WechatOpenSdkModule)
    }

    AsyncFunction("registerWechatAppAsync") { appId: String ->
      if (appId.isBlank()) {
        throw CodedException("E_WECHAT_APP_ID_MISSING", "WeChat AppID is missing", null)
      }

      val context = requireActivity()
      val api = WXAPIFactory.createWXAPI(context, appId, true)
      val registered = api.registerApp(appId)
      // The AppID is cached and saved only on success, so a failed registration leaves any earlier
      // AppID in place.
      if (registered) {
        currentAppId = appId
        WechatOpenSdkStorage.saveAppId(context, appId)
      }
      wechatRegistrationResult(registered)
    }

    AsyncFunction("isWechatInstalledAsync") {
      val packageManager = requireActivity().packageManager
      // The lambda checks one package name at a time, mapping NameNotFoundException to false and
      // any found package to true.
      wechatInstalledResult(isWechatPackageInstalled { packageName ->
        try {
          packageManager.getPackageInfo(packageName, 0)
          true
        } catch (_: PackageManager.NameNotFoundException) {
          false
        }
      })
    }

    AsyncFunction("consumePendingAuthResponseAsync") {
      // Returns the held response and clears it, so a second call returns null until another
      // response arrives with no instance alive.
      pendingAuthResponse.also { pendingAuthResponse = null }
    }

    AsyncFunction("consumePendingPayResponseAsync") {
      pendingPayResponse.also { pendingPayResponse = null }
    }

    AsyncFunction("requestWechatAuthAsync") { request: WechatAuthRequestRecord ->
      if (request.scope.isBlank() || request.state.isBlank()) {
        throw CodedException(
          "E_WECHAT_AUTH_INVALID_REQUEST",
          "WeChat auth scope and state are required",
          null
        )
      }

      val api = requireRegisteredApi()
      if (!api.isWXAppInstalled) {
        throw CodedException("E_WECHAT_NOT_INSTALLED", "WeChat is not installed", null)
      }

      val authRequest = SendAuth.Req().apply {
        scope = request.scope
        state = request.state
      }
      wechatRequestLaunchResult(api.sendReq(authRequest))
    }

    AsyncFunction("sendWechatPayRequestAsync") { request: WechatPayRequestRecord ->
      val missing = buildList {
        if (request.partnerId.isBlank()) add("partnerId")
        if (request.prepayId.isBlank()) add("prepayId")
        if (request.nonceStr.isBlank()) add("nonceStr")
        if (request.timeStamp.isBlank()) add("timeStamp")
        if (request.packageValue.isBlank()) add("packageValue")
        if (request.sign.isBlank()) add("sign")
      }
      if (missing.isNotEmpty()) {
        throw CodedException(
          "E_WECHAT_PAY_INVALID_REQUEST",
          "WeChat pay params missing: ${missing.joinToString(",")}",
          null
        )
      }

      val api = requireRegisteredApi()
      if (!api.isWXAppInstalled) {
        throw CodedException("E_WECHAT_NOT_INSTALLED", "WeChat is not installed", null)
      }

      // The AppID comes from registration rather than from the request record.
      val appId = currentAppId
        ?: throw CodedException("E_WECHAT_NOT_REGISTERED", "WeChat AppID is not registered", null)
      val payRequest = PayReq().apply {
        this.appId = appId
        this.partnerId = request.partnerId
        this.prepayId = request.prepayId
        this.nonceStr = request.nonceStr
        this.timeStamp = request.timeStamp
        this.packageValue = request.packageValue
        this.sign = request.sign
      }
      wechatRequestLaunchResult(api.sendReq(payRequest))
    }
  }

  private fun requireRegisteredApi(): IWXAPI {
    val context = requireActivity()
    // The in-memory AppID wins. Otherwise the saved one is read and cached, which lets calls work
    // after a restart without re-registering from JS.
    val appId = currentAppId ?: WechatOpenSdkStorage.readAppId(context)?.also { currentAppId = it }
    if (appId == null) {
      throw CodedException("E_WECHAT_NOT_REGISTERED", "WeChat AppID is not registered", null)
    }

    // A fresh API object is built and registered on every call instead of being kept between
    // calls.
    val api = WXAPIFactory.createWXAPI(context, appId, true)
    api.registerApp(appId)
    return api
  }

  private fun requireActivity(): Activity =
    appContext.currentActivity
      ?: throw CodedException("E_WECHAT_ACTIVITY_MISSING", "Current Android activity is unavailable", null)

  companion object {
    // Process-wide, so it outlives a single module instance.
    private var currentAppId: String? = null
    // Responses that arrive while no module instance is alive are kept until consumed from JS.
    private var pendingAuthResponse: Map<String, Any?>? = null
    private var pendingPayResponse: Map<String, Any?>? = null
    private val moduleInstances = mutableSetOf<WechatOpenSdkModule>()

    // Only auth and pay responses are handled, and any other BaseResp subtype falls through the
    // when and is dropped.
    fun dispatchWechatResponse(resp: BaseResp) {
      when (resp) {
        is SendAuth.Resp -> dispatchAuthResponse(wechatAuthResponse(resp))
        is PayResp -> dispatchPayResponse(wechatPayResponse(resp))
      }
    }

    private fun dispatchAuthResponse(result: Map<String, Any?>) {
      // With no listeners the result overwrites any earlier pending one. With listeners it goes to
      // each instance and is not stored.
      if (moduleInstances.isEmpty()) {
        pendingAuthResponse = result
        return
      }
      moduleInstances.forEach { it.sendEvent("onWechatAuthResponse", result) }
    }

    private fun dispatchPayResponse(result: Map<String, Any?>) {
      if (moduleInstances.isEmpty()) {
        pendingPayResponse = result
        return
      }
      moduleInstances.forEach { it.sendEvent("onWechatPayResponse", result) }
    }
  }
}
