/*
 * Builds the result maps for registration, install checks, request launches, and WeChat auth and
 * pay responses. Auth and pay responses share one status normalization, which differs only in how
 * an auth-denied code is reported.
 */
package expo.modules.wechatopensdk

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp

private const val WECHAT_ANDROID_PACKAGE = "com.tencent.mm"

internal fun wechatRegistrationResult(registered: Boolean): Map<String, Any?> =
  mapOf("registered" to registered)

internal fun wechatInstalledResult(installed: Boolean): Map<String, Any?> =
  mapOf("installed" to installed)

/**
 * The caller supplies the package lookup, so this only fixes which package name is queried.
 */
internal fun isWechatPackageInstalled(packageExists: (String) -> Boolean): Boolean =
  packageExists(WECHAT_ANDROID_PACKAGE)

internal fun wechatRequestLaunchResult(accepted: Boolean): Map<String, Any?> =
  mapOf(
    "accepted" to accepted,
    "status" to if (accepted) "sent" else "failed",
  )

/**
 * Setting authDeniedAsDenied lets a refused login surface as "denied" instead of "failed".
 */
internal fun wechatAuthResponse(resp: SendAuth.Resp): Map<String, Any?> =
  mapOf(
    "type" to "auth",
    "status" to normalizeWechatResponseStatus(resp.errCode, authDeniedAsDenied = true),
    "code" to resp.code,
    "state" to resp.state,
    "errCode" to resp.errCode,
    "errStr" to resp.errStr,
  )

internal fun wechatPayResponse(resp: PayResp): Map<String, Any?> =
  mapOf(
    "type" to "pay",
    "status" to normalizeWechatResponseStatus(resp.errCode),
    "errCode" to resp.errCode,
    "errStr" to resp.errStr,
    "transaction" to resp.transaction,
  )

/**
 * Any code other than success, user cancel or auth denied maps to "failed". Auth denied also maps
 * to "failed" unless the flag is set, and only auth responses set it.
 */
private fun normalizeWechatResponseStatus(
  errCode: Int,
  authDeniedAsDenied: Boolean = false,
): String =
  when (errCode) {
    BaseResp.ErrCode.ERR_OK -> "success"
    BaseResp.ErrCode.ERR_USER_CANCEL -> "cancelled"
    BaseResp.ErrCode.ERR_AUTH_DENIED -> if (authDeniedAsDenied) "denied" else "failed"
    else -> "failed"
  }
