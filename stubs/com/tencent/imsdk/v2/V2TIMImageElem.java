/*
 * Stand-in for the Tencent IM SDK's V2TIMImageElem: an image message's content. Nothing is
 * uploaded here, so its one image is the local file.
 */
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;
import java.io.File;
import java.util.Collections;
import java.util.List;

public class V2TIMImageElem {
  private final List<V2TIMImage> imageList;

  V2TIMImageElem(String path) {
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, bounds);
    imageList = Collections.singletonList(new V2TIMImage(path, bounds.outWidth, bounds.outHeight, new File(path).length()));
  }

  public List<V2TIMImage> getImageList() {
    return imageList;
  }

  /** An image: where it is, its size in pixels and in bytes. */
  public static class V2TIMImage {
    private final String url;
    private final int width;
    private final int height;
    private final long size;

    V2TIMImage(String url, int width, int height, long size) {
      this.url = url;
      this.width = width;
      this.height = height;
      this.size = size;
    }

    public String getUrl() {
      return url;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    public long getSize() {
      return size;
    }
  }
}
