// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.api.WebpageObject (the 4.x API is not served).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
