/*
 * Holds the string fields of a WeChat pay request, each defaulting to an empty string rather than
 * null.
 */
package expo.modules.wechatopensdk

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class WechatPayRequestRecord : Record {
  @Field
  var partnerId: String = ""

  @Field
  var prepayId: String = ""

  @Field
  var nonceStr: String = ""

  @Field
  var timeStamp: String = ""

  @Field
  var packageValue: String = ""

  @Field
  var sign: String = ""
}
