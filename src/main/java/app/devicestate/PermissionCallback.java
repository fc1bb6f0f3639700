package app.devicestate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import results.MethodResult;

/**
 * Takes the outcome of a storage permission request. When granted, it starts the save with the
 * arguments of saveToPublicDirectory. When denied, it ends the result with the "permission"
 * error.
 */
public final class PermissionCallback implements Function1 {

    public final MethodResult result;
    public final FilePlugin filePlugin;
    public final String sourcePath;
    public final String name;
    public final String mime;
    public final String fileKind;
    public final String subdir;

    public PermissionCallback(MethodResult result, FilePlugin filePlugin, String sourcePath, String name, String mime, String fileKind, String subdir) {
        this.result = result;
        this.filePlugin = filePlugin;
        this.sourcePath = sourcePath;
        this.name = name;
        this.mime = mime;
        this.fileKind = fileKind;
        this.subdir = subdir;
    }

    @Override
    public final Object invoke(Object answer) {
        // Unboxing fails if the callback is given null or a non-Boolean.
        boolean granted = (Boolean) answer;
        if (granted) {
            // runAsync receives the result, so success or failure of the save is reported later,
            // not here.
            filePlugin.runAsync(result, new QueryTask(filePlugin, sourcePath, name, mime, fileKind, subdir, 1));
        } else {
            result.error("permission", "저장 권한이 없습니다", null);
        }
        return Unit.INSTANCE;
    }
}
