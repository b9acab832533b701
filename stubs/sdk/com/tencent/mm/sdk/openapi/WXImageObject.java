// Stand-in for the WeChat SDK's WXImageObject (old com.tencent.mm.sdk.openapi layout): a shared image.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
}
