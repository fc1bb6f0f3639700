/*
 * Runs a Function0 on the current thread and posts the outcome to filePlugin.mainHandler as a
 * ResultMessage, so result is handled on that handler's thread. Success posts tag 4 with the
 * returned value, and failure posts tag 5 with the exception.
 */
package app.devicestate;

import dispatch.ResultMessage;
import kotlin.jvm.functions.Function0;
import results.MethodResult;

public final class TaskRunner implements Runnable {

    public final Function0 task;
    public final FilePlugin filePlugin;
    public final MethodResult result;

    public TaskRunner(Function0 task, FilePlugin filePlugin, MethodResult result) {
        this.task = task;
        this.filePlugin = filePlugin;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            Object value = task.invoke();
            filePlugin.mainHandler.post(new ResultMessage(4, result, value));
        } catch (Exception e) {
            filePlugin.mainHandler.post(new ResultMessage(5, result, e));
        }
    }
}
