package checks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null and equality checks of the Kotlin runtime, under the names the app calls.
 */
public final class NullChecks {

    private NullChecks() {
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /**
     * Always throws: the named late-initialized field was read before it was set.
     */
    public static void throwUninitialized(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
