package lambdas;

/**
 * A task that takes nothing and returns its outcome.
 */
public interface Action {
    Object invoke();
}
