/*
 * Builds a list of maps describing installed packages, one map per kept app, using the context
 * held by filePlugin. It asks PackageManager for every package with its permission data and
 * gathers the packages that own a launcher activity into a set. It then drops packages without
 * ApplicationInfo, system apps unless includeSystem is set, and the calling app itself. Each kept
 * package yields a fourteen-key map of identity, APK paths and size, flags, installer, timestamps,
 * target SDK, and requested versus granted permissions. A failed launcher query or installer
 * lookup gives an empty set or a null installer instead of an error.
 */
package app.devicestate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import compat.ResolveFlagsFactory;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class InstalledAppsLoader implements Function0 {

    public final FilePlugin filePlugin;
    public final boolean includeSystem;

    public InstalledAppsLoader(FilePlugin filePlugin, boolean includeSystem) {
        this.filePlugin = filePlugin;
        this.includeSystem = includeSystem;
    }

    @Override
    public final Object invoke() {
        // If appContext has not been set yet, reading it throws
        // UninitializedPropertyAccessException naming the property.
        Context context = filePlugin.appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
        PackageManager packageManager = context.getPackageManager();
        int sdk = Build.VERSION.SDK_INT;
        List<PackageInfo> installedPackages;
        // GET_PERMISSIONS fills requestedPermissions and requestedPermissionsFlags, which the
        // granted-permission pass below needs. API 33 and up require the PackageInfoFlags
        // overload.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            installedPackages = packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS));
        } else {
            installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        }
        // appContext is checked again here, and its package name is used only to leave this app
        // out of the list.
        Context appContext = filePlugin.appContext;
        if (appContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
        String packageName = appContext.getPackageName();
        // MAIN plus LAUNCHER resolves to activities that appear in a home-screen launcher. Their
        // package names fill launcherPackages, which sets each entry's "launcher" flag.
        Intent launcherIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        Set launcherPackages;
        try {
            List<ResolveInfo> resolved;
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                resolved = packageManager.queryIntentActivities(launcherIntent, ResolveFlagsFactory.create());
            } else {
                resolved = packageManager.queryIntentActivities(launcherIntent, 0);
            }
            Intrinsics.checkNotNull(resolved);
            // collectionSizeOrDefault gives the size of resolved as the initial capacity.
            ArrayList launcherNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(resolved, 10));
            for (ResolveInfo resolveInfo : resolved) {
                launcherNames.add(resolveInfo.activityInfo.packageName);
            }
            launcherPackages = CollectionsKt.toSet(launcherNames);
        } catch (Exception ignored) {
            // If the query throws, every app is reported with launcher false rather than the whole
            // load failing.
            launcherPackages = EmptySet.INSTANCE;
        }
        ArrayList apps = new ArrayList();
        for (PackageInfo packageInfo : installedPackages) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            String installer = null;
            Map appEntry = null;
            if (applicationInfo != null) {
                // A package is kept when it is not a system app or includeSystem is true. For
                // example, a FLAG_SYSTEM app with includeSystem false gets no entry.
                boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!isSystem || this.includeSystem) {
                    if (!Intrinsics.areEqual(packageInfo.packageName, packageName)) {
                        ArrayList grantedPermissions = new ArrayList();
                        String[] requestedPermissions = packageInfo.requestedPermissions;
                        if (requestedPermissions != null) {
                            int index = 0;
                            for (String permission : requestedPermissions) {
                                int[] permissionFlags = packageInfo.requestedPermissionsFlags;
                                int flags = 0;
                                // requestedPermissionsFlags runs parallel to requestedPermissions.
                                // A missing or shorter flags array counts as flag 0, meaning not
                                // granted. For example, with requested [A, B, C] and flags of
                                // length 2, C is never counted as granted.
                                if (permissionFlags != null && index >= 0 && index < permissionFlags.length) {
                                    flags = permissionFlags[index];
                                }
                                if ((flags & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                                    Intrinsics.checkNotNull(permission);
                                    grantedPermissions.add(permission);
                                }
                                index++;
                            }
                        }
                        try {
                            // API 30 and up read the installer from InstallSourceInfo, and older
                            // releases use getInstallerPackageName. A lookup that throws leaves
                            // installer null, and either call may also return null.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                installer = packageManager.getInstallSourceInfo(packageInfo.packageName).getInstallingPackageName();
                            } else {
                                installer = packageManager.getInstallerPackageName(packageInfo.packageName);
                            }
                        } catch (Exception ignored) {
                        }
                        // The array length matches the fourteen entries filled below, so adding a
                        // key means growing it.
                        Pair[] entries = new Pair[14];
                        entries[0] = new Pair("package", packageInfo.packageName);
                        entries[1] = new Pair("label", packageManager.getApplicationLabel(applicationInfo).toString());
                        String versionName = packageInfo.versionName;
                        // A null versionName is reported as an empty string.
                        entries[2] = new Pair("version", versionName != null ? versionName : "");
                        entries[3] = new Pair("apk", applicationInfo.sourceDir);
                        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
                        List emptyList = EmptyList.INSTANCE;
                        // Without split APKs, "splits" is an empty list rather than null.
                        entries[4] = new Pair("splits", splitSourceDirs != null ? ArraysKt.asList(splitSourceDirs) : emptyList);
                        // Counts only the base APK at sourceDir, not the splits. File.length
                        // returns 0 when the file cannot be read.
                        entries[5] = new Pair("apkSize", Long.valueOf(new File(applicationInfo.sourceDir).length()));
                        entries[6] = new Pair("system", Boolean.valueOf(isSystem));
                        entries[7] = new Pair("launcher", Boolean.valueOf(launcherPackages.contains(packageInfo.packageName)));
                        entries[8] = new Pair("installer", installer);
                        // Both install timestamps are epoch milliseconds from PackageInfo.
                        entries[9] = new Pair("firstInstall", Long.valueOf(packageInfo.firstInstallTime));
                        entries[10] = new Pair("lastUpdate", Long.valueOf(packageInfo.lastUpdateTime));
                        entries[11] = new Pair("targetSdk", Integer.valueOf(applicationInfo.targetSdkVersion));
                        // "requested" holds every requested permission, and "granted" only the
                        // subset that has the granted bit.
                        List requested = emptyList;
                        if (requestedPermissions != null) {
                            requested = ArraysKt.asList(requestedPermissions);
                        }
                        entries[12] = new Pair("requested", requested);
                        entries[13] = new Pair("granted", grantedPermissions);
                        appEntry = MapsKt.mapOf(entries);
                    }
                }
            }
            // A null appEntry means one of the filters above skipped this package.
            if (appEntry != null) {
                apps.add(appEntry);
            }
        }
        return apps;
    }
}
