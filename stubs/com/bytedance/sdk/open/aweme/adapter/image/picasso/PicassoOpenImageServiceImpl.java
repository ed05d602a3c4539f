// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// The image service the host hands to the SDK; the stand-in loads no images.
package com.bytedance.sdk.open.aweme.adapter.image.picasso;

public class PicassoOpenImageServiceImpl {
}
