/*
 * Defers a save to public storage. The constructor captures the five save arguments and a kind,
 * and invoke() forwards them to FilePlugin.saveToPublicDirectory and returns its result.
 */
package app.devicestate;

import kotlin.jvm.functions.Function0;

/**
 * Saves to storage with the arguments of saveToPublicDirectory. Both kinds currently make the same
 * saveToPublicDirectory call.
 */
public final class QueryTask implements Function0 {

    public final int kind;
    public final FilePlugin filePlugin;
    public final String sourcePath;
    public final String name;
    public final String mime;
    public final String fileKind;
    public final String subdir;

    /**
     * kind only selects a switch branch in invoke(); PermissionCallback passes 1.
     */
    public QueryTask(FilePlugin filePlugin, String sourcePath, String name, String mime, String fileKind, String subdir, int kind) {
        this.kind = kind;
        this.filePlugin = filePlugin;
        this.sourcePath = sourcePath;
        this.name = name;
        this.mime = mime;
        this.fileKind = fileKind;
        this.subdir = subdir;
    }

    @Override
    public final Object invoke() {
        // Every value other than 0 takes the default branch.
        switch (kind) {
            case 0:
                return filePlugin.saveToPublicDirectory(sourcePath, name, mime, fileKind, subdir);
            default:
                return filePlugin.saveToPublicDirectory(sourcePath, name, mime, fileKind, subdir);
        }
    }
}
