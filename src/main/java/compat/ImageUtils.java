/*
 * Makes an ImageDecoder keep its pixels in software memory; the private constructor keeps the
 * class from being instantiated.
 */
package compat;

import android.graphics.ImageDecoder;

/**
 * Decoder options for images that are re-encoded: the pixels go to a software bitmap, which
 * Bitmap.compress can read.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static void configureDecoder(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
