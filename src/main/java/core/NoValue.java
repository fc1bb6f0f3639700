package core;

/**
 * What a callback returns when it has nothing to return.
 */
public final class NoValue {

    public static final NoValue INSTANCE = new NoValue();

    private NoValue() {
    }
}
