/*
 * Decodes the image file at sourcePath into a Bitmap and writes it to targetPath as JPEG at the
 * given quality, returning targetPath. Because it is a Function0, a caller that runs Function0
 * tasks, such as TaskRunner, can invoke it and receive any failure rethrown unchanged.
 */
package app.devicestate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ImageSaver implements Function0 {

    public final String sourcePath;
    public final String targetPath;
    public final int quality;

    public ImageSaver(int quality, String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.quality = quality;
    }

    @Override
    public final Object invoke() {
        try {
            Bitmap bitmap;
            // API 28 and up decode through ImageDecoder, with ImageHeaderListener configuring the
            // decoder. Older releases use BitmapFactory, which returns null rather than throwing
            // on an unreadable file, hence the explicit null check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(new File(this.sourcePath)), new ImageHeaderListener());
            } else {
                bitmap = BitmapFactory.decodeFile(this.sourcePath);
                if (bitmap == null) {
                    throw new IllegalStateException("사진을 읽을 수 없습니다");
                }
            }
            Intrinsics.checkNotNull(bitmap);
            FileOutputStream outputStream = new FileOutputStream(new File(this.targetPath));
            try {
                // Bitmap.compress takes a quality from 0 to 100, and JPEG applies it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            } catch (Throwable failure) {
                // Close the stream while keeping the compress failure as the primary exception,
                // then rethrow it.
                CloseableKt.closeFinally(outputStream, failure);
                throw failure;
            }
            CloseableKt.closeFinally(outputStream, null);
            // The bitmap is recycled only after the stream is closed, because the caller needs
            // only the returned path.
            bitmap.recycle();
            return this.targetPath;
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves through sneakyThrow unchanged, so invoke()
            // need not declare IOException from the stream.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
