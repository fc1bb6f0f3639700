/*
 * Passes a permission answer on to a MethodResult. invoke() casts its argument to Boolean and
 * reports it as the success value, so a non-Boolean argument throws ClassCastException.
 */
package app.devicestate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import results.MethodResult;

public final class ResultCallback implements Function1 {

    public final MethodResult result;

    public ResultCallback(MethodResult result) {
        this.result = result;
    }

    @Override
    public final Object invoke(Object answer) {
        Boolean granted = (Boolean) answer;
        this.result.success(granted);
        return Unit.INSTANCE;
    }
}
