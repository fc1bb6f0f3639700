/*
 * Returns a new ResolveInfoFlags holding no flags at all; the private constructor keeps the class
 * from being instantiated.
 */
package compat;

import android.content.pm.PackageManager;

/**
 * The API 33 form of the resolve flags 0.
 */
public final class ResolveFlagsFactory {

    private ResolveFlagsFactory() {
    }

    public static PackageManager.ResolveInfoFlags create() {
        return PackageManager.ResolveInfoFlags.of(0);
    }
}
