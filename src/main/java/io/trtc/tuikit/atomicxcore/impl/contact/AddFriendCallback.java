package io.trtc.tuikit.atomicxcore.impl.contact;

import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.trtc.tuikit.atomicxcore.api.CompletionHandler;

public final class AddFriendCallback implements V2TIMValueCallback {
  public final CompletionHandler handler;

  public AddFriendCallback(CompletionHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void onError(int code, String desc) {
    if (this.handler != null)
      this.handler.onFailure(code, desc != null ? desc : "Add friend failed");
  }

  @Override
  public final void onSuccess(Object obj) {
    // A null result is treated as code 0, which means success.
    V2TIMFriendOperationResult r = (V2TIMFriendOperationResult) obj;
    int rc = r != null ? r.getResultCode() : 0;
    if (rc == 0) {
      if (this.handler != null) this.handler.onSuccess();
    } else {
      if (this.handler != null) {
        String desc = r != null ? r.getResultInfo() : null;
        // A nonzero result code is reported as a failure carrying that code, with a default
        // message when the info is null.
        this.handler.onFailure(rc, desc != null ? desc : "Add friend failed");
      }
    }
  }
}
