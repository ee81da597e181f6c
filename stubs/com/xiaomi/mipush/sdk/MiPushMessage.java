/*
 * Stand-in for Xiaomi push's MiPushMessage, the message a Xiaomi notification puts in its intent
 * extras; only its content is read here.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
  private String content;

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }
}
