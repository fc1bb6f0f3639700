package app.devicestate;

import core.NoValue;
import lambdas.Callback;
import results.MethodResult;

/**
 * Passes the Boolean straight to the result; null arrives as null.
 */
public final class ResultCallback implements Callback {

    public final MethodResult result;

    public ResultCallback(MethodResult result) {
        this.result = result;
    }

    @Override
    public final Object invoke(Object obj) {
        Boolean granted = (Boolean) obj;
        this.result.success(granted);
        return NoValue.INSTANCE;
    }
}
