/*
 * Adapts the IM SDK's friend-add value callback to a CompletionHandler. A success that carries a
 * non-zero result code is reported as a failure with the SDK's info text.
 */
package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class AddFriendCallback implements V2TIMValueCallback<V2TIMFriendOperationResult> {
  public final CompletionHandler handler;

  public AddFriendCallback(CompletionHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void onError(int code, String desc) {
    // A null handler is ignored, and a missing description falls back to a fixed message.
    if (this.handler != null)
      this.handler.onFailure(code, desc != null ? desc : "Add friend failed");
  }

  @Override
  public final void onSuccess(V2TIMFriendOperationResult result) {
    // A null result is treated as code 0, which counts as success.
    int resultCode = result != null ? result.getResultCode() : 0;
    if (resultCode == 0) {
      if (this.handler != null) this.handler.onSuccess();
    } else {
      if (this.handler != null) {
        String desc = result != null ? result.getResultInfo() : null;
        this.handler.onFailure(resultCode, desc != null ? desc : "Add friend failed");
      }
    }
  }
}
