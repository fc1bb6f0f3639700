/*
 * Carries one finished background job's outcome as a Runnable, so the reply is given wherever the
 * message is run. Any code other than 4 counts as failure, and the value must then be a Throwable
 * or the cast throws. An error reply carries only the exception's message.
 */
package dispatch;

import results.MethodResult;

/**
 * Hands a background task's outcome to the result on the thread that runs it: code 4 replies
 * success with the value, code 5 replies an error from the exception.
 */
public final class ResultMessage implements Runnable {

    public final int code;
    public final MethodResult result;
    public final Object value;

    public ResultMessage(int code, MethodResult result, Object value) {
        this.code = code;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        if (code == 4) {
            result.success(value);
        } else {
            Throwable failure = (Throwable) value;
            result.error("error", failure.getMessage(), null);
        }
    }
}
