/*
 * Header callback for ImageDecoder: once an image's header has been read, it passes the decoder to
 * ImageUtils.configureDecoder so settings apply before decoding continues.
 */
package app.devicestate;

import android.graphics.ImageDecoder;

import compat.ImageUtils;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder d, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        ImageUtils.configureDecoder(d);
    }
}
