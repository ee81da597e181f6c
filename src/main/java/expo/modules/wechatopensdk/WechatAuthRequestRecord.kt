/*
 * Carries the scope and state strings of a WeChat auth request, both defaulting to empty.
 */
package expo.modules.wechatopensdk

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class WechatAuthRequestRecord : Record {
  @Field
  var scope: String = ""

  @Field
  var state: String = ""
}
