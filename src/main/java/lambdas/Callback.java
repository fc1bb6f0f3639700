package lambdas;

/**
 * A callback that takes one value.
 */
public interface Callback {
    Object invoke(Object value);
}
