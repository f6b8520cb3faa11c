// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.api.ImageObject (the 4.x API is not served).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = jpeg(bitmap);
    }
}
