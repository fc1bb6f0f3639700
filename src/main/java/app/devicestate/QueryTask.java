package app.devicestate;

import kotlin.jvm.functions.Function0;

/**
 * Saves to storage using the five strings in constructor order. Both kinds currently make the same
 * saveToPublicDirectory call.
 */
public final class QueryTask implements Function0 {

    public final int kind;
    public final FilePlugin filePlugin;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final String fifth;

    public QueryTask(FilePlugin filePlugin, String first, String second, String third, String fourth, String fifth, int kind) {
        this.kind = kind;
        this.filePlugin = filePlugin;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        FilePlugin filePlugin = this.filePlugin;
        String first = this.first;
        String second = this.second;
        String third = this.third;
        String fourth = this.fourth;
        String fifth = this.fifth;
        switch (kind) {
            case 0:
                return filePlugin.saveToPublicDirectory(first, second, third, fourth, fifth);
            default:
                return filePlugin.saveToPublicDirectory(first, second, third, fourth, fifth);
        }
    }
}
