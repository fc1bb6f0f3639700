package streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes the resource at the end of its use. When the use failed (cause is not null), a failure to
 * close is added to the cause as suppressed instead of replacing it.
 */
public final class Closeables {

    private Closeables() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
