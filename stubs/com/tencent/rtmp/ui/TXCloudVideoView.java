/*
 * Stand-in for TRTC's TXCloudVideoView, the view video is rendered into.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
  public TXCloudVideoView(Context context) {
    super(context);
  }
}
