/*
 * Tags Alipay's raw result with its provider; only resultStatus is never null.
 */
package expo.modules.nativepayments

fun alipayPaymentResult(raw: Map<String, String>): Map<String, Any?> {
  return mapOf(
    "provider" to "alipay",
    "resultStatus" to (raw["resultStatus"] ?: ""),
    "memo" to raw["memo"],
    "result" to raw["result"]
  )
}
