package app.devicestate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import results.MethodResult;

/**
 * Takes the outcome of a storage permission request. When granted, it starts the save with the
 * five strings in their original order. When denied, it ends the result with the "permission"
 * error.
 */
public final class PermissionCallback implements Function1 {

    public final MethodResult result;
    public final FilePlugin filePlugin;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final String fifth;

    public PermissionCallback(MethodResult result, FilePlugin filePlugin, String first, String second, String third, String fourth, String fifth) {
        this.result = result;
        this.filePlugin = filePlugin;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke(Object obj) {
        // Unboxing fails if the callback is given null or a non-Boolean.
        boolean granted = (Boolean) obj;
        MethodResult result = this.result;
        if (granted) {
            String first = this.first;
            String second = this.second;
            String third = this.third;
            String fourth = this.fourth;
            String fifth = this.fifth;
            FilePlugin filePlugin = this.filePlugin;
            // runAsync receives the result, so success or failure of the save is reported later,
            // not here.
            filePlugin.runAsync(result, new QueryTask(filePlugin, first, second, third, fourth, fifth, 1));
        } else {
            result.error("permission", "저장 권한이 없습니다", null);
        }
        return Unit.INSTANCE;
    }
}
