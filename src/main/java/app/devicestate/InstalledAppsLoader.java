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

import checks.NullChecks;
import collections.ArrayViews;
import collections.CollectionSizes;
import collections.CollectionUtils;
import collections.EmptyListHolder;
import collections.EmptySetHolder;
import collections.MapFactory;
import compat.ResolveFlagsFactory;
import core.KeyValue;
import lambdas.Action;

/**
 * Builds one map per installed package for the caller. It skips this app itself, packages without
 * applicationInfo, and system apps unless includeSystem is set.
 */
public final class InstalledAppsLoader implements Action {

    public final FilePlugin filePlugin;
    public final boolean includeSystem;

    public InstalledAppsLoader(FilePlugin filePlugin, boolean includeSystem) {
        this.filePlugin = filePlugin;
        this.includeSystem = includeSystem;
    }

    @Override
    public final Object invoke() {
        FilePlugin filePlugin = this.filePlugin;
        Context context = filePlugin.appContext;
        // appContext must be set before this runs. Otherwise the task throws instead of returning
        // a partial list.
        if (context == null) {
            NullChecks.throwUninitialized("appContext");
            throw null;
        }
        PackageManager packageManager = context.getPackageManager();
        int sdk = Build.VERSION.SDK_INT;
        // 4096 requests the permission lists of each package
        List<PackageInfo> installedPackages;
        // From API 33 the flags must be wrapped in PackageInfoFlags. Older levels take the plain
        // int.
        if (sdk >= 33) {
            installedPackages = packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(4096));
        } else {
            installedPackages = packageManager.getInstalledPackages(4096);
        }
        Context context2 = filePlugin.appContext;
        if (context2 == null) {
            NullChecks.throwUninitialized("appContext");
            throw null;
        }
        String packageName = context2.getPackageName();
        // Collects the package names that have a launcher activity, for the "launcher" entry.
        Intent launcherIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        Set launcherPackages;
        try {
            List<ResolveInfo> resolved;
            if (sdk >= 33) {
                resolved = packageManager.queryIntentActivities(launcherIntent, ResolveFlagsFactory.create());
            } else {
                resolved = packageManager.queryIntentActivities(launcherIntent, 0);
            }
            NullChecks.checkNotNull(resolved);
            ArrayList launcherNames = new ArrayList(CollectionSizes.sizeOrDefault(resolved));
            for (ResolveInfo resolveInfo : resolved) {
                launcherNames.add(resolveInfo.activityInfo.packageName);
            }
            launcherPackages = CollectionUtils.toSet(launcherNames);
        } catch (Exception ignored) {
            launcherPackages = EmptySetHolder.INSTANCE;
        }
        ArrayList apps = new ArrayList();
        for (PackageInfo packageInfo : installedPackages) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            String installer = null;
            Map appEntry = null;
            if (applicationInfo != null) {
                // Bit 1 is ApplicationInfo.FLAG_SYSTEM.
                boolean isSystem = (applicationInfo.flags & 1) != 0;
                if (!isSystem || this.includeSystem) {
                    if (!NullChecks.areEqual(packageInfo.packageName, packageName)) {
                        ArrayList grantedPermissions = new ArrayList();
                        String[] requestedPermissions = packageInfo.requestedPermissions;
                        if (requestedPermissions != null) {
                            int index = 0;
                            for (String permission : requestedPermissions) {
                                int next = index + 1;
                                // Flags are read at the same index as the permission. When the
                                // flags array is missing or shorter, the permission counts as not
                                // granted. Example: requested [A, B] with flags [3] gives granted
                                // [A].
                                int[] permissionFlags = packageInfo.requestedPermissionsFlags;
                                int flags = 0;
                                if (permissionFlags != null && index >= 0 && index < permissionFlags.length) {
                                    flags = permissionFlags[index];
                                }
                                // bit 2 marks a granted permission
                                if ((flags & 2) != 0) {
                                    NullChecks.checkNotNull(permission);
                                    grantedPermissions.add(permission);
                                }
                                index = next;
                            }
                        }
                        // A failed installer lookup leaves installer null rather than dropping the
                        // app.
                        try {
                            if (Build.VERSION.SDK_INT >= 30) {
                                installer = packageManager.getInstallSourceInfo(packageInfo.packageName).getInstallingPackageName();
                            } else {
                                installer = packageManager.getInstallerPackageName(packageInfo.packageName);
                            }
                        } catch (Exception ignored) {
                        }
                        String appPackage = packageInfo.packageName;
                        // The array holds exactly 14 entries, so adding a key means enlarging it.
                        KeyValue[] entries = new KeyValue[14];
                        entries[0] = new KeyValue("package", appPackage);
                        entries[1] = new KeyValue("label", packageManager.getApplicationLabel(applicationInfo).toString());
                        String versionName = packageInfo.versionName;
                        // A null versionName becomes "", so the "version" value is never null.
                        entries[2] = new KeyValue("version", versionName != null ? versionName : "");
                        entries[3] = new KeyValue("apk", applicationInfo.sourceDir);
                        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
                        List emptyList = EmptyListHolder.INSTANCE;
                        entries[4] = new KeyValue("splits", splitSourceDirs != null ? ArrayViews.asList(splitSourceDirs) : emptyList);
                        // File.length returns 0 when the APK cannot be read, so apkSize is 0
                        // rather than an error.
                        entries[5] = new KeyValue("apkSize", Long.valueOf(new File(applicationInfo.sourceDir).length()));
                        entries[6] = new KeyValue("system", Boolean.valueOf(isSystem));
                        entries[7] = new KeyValue("launcher", Boolean.valueOf(launcherPackages.contains(packageInfo.packageName)));
                        entries[8] = new KeyValue("installer", installer);
                        entries[9] = new KeyValue("firstInstall", Long.valueOf(packageInfo.firstInstallTime));
                        entries[10] = new KeyValue("lastUpdate", Long.valueOf(packageInfo.lastUpdateTime));
                        entries[11] = new KeyValue("targetSdk", Integer.valueOf(applicationInfo.targetSdkVersion));
                        String[] requestedList = packageInfo.requestedPermissions;
                        // Packages that request no permissions report empty lists, never null, for
                        // both "requested" and "granted".
                        List requested = emptyList;
                        if (requestedList != null) {
                            requested = ArrayViews.asList(requestedList);
                        }
                        entries[12] = new KeyValue("requested", requested);
                        entries[13] = new KeyValue("granted", grantedPermissions);
                        appEntry = MapFactory.mapOf(entries);
                    }
                }
            }
            if (appEntry != null) {
                apps.add(appEntry);
            }
        }
        return apps;
    }
}
