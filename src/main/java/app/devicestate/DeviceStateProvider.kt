/*
 * Builds a fresh snapshot of security-related device settings each time the provider is invoked as
 * a function. Each call reads secure and global settings through the holder's application context,
 * queries the device-policy and keyguard services, and returns the results in one map under fixed
 * keys. Nothing is cached between calls.
 */
package app.devicestate

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Collects security-relevant device settings into a map.
 */
internal class DeviceStateProvider(private val holder: FilePlugin) : () -> Map<String, Any?> {
    override fun invoke(): Map<String, Any?> {
        val ctx = holder.appContext
        val cr = ctx.contentResolver

        // The setting is a colon-separated list of component names; each entry is cut to the part
        // after the slash, so "com.a/com.a.Svc" gives "com.a.Svc". An entry without a slash is
        // kept whole.
        val accessibility =
            Settings.Secure.getString(cr, "enabled_accessibility_services")
                ?.split(':')
                ?.filter(String::isNotBlank)
                ?.map { it.substringAfter('/') }
                ?: emptyList()

        val dpm = ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // activeAdmins can be null when no admin is active, which yields an empty list.
        val deviceAdmins = dpm.activeAdmins?.map { it.packageName } ?: emptyList()

        val notificationListeners =
            Settings.Secure.getString(cr, "enabled_notification_listeners")
                ?.split(':')
                ?.filter(String::isNotBlank)
                ?.map { it.substringAfter('/') }
                ?: emptyList()

        // An absent setting falls back to 0, so it reads as false.
        val adbEnabled = Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED, 0) == 1
        val devOptions = Settings.Global.getInt(cr, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1

        // Only read below API 26; from then on the value is null rather than false.
        val unknownSourcesGlobal =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Settings.Secure.getInt(
                    cr,
                    Settings.Secure.INSTALL_NON_MARKET_APPS,
                    0,
                ) == 1
            } else {
                null
            }

        val km = ctx.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val screenLock = km.isDeviceSecure

        // The "model" value joins manufacturer and model with a space.
        return mapOf(
            "accessibility" to accessibility,
            "deviceAdmins" to deviceAdmins,
            "notificationListeners" to notificationListeners,
            "adbEnabled" to adbEnabled,
            "developerOptions" to devOptions,
            "unknownSourcesGlobal" to unknownSourcesGlobal,
            "screenLock" to screenLock,
            "sdk" to Build.VERSION.SDK_INT,
            "securityPatch" to Build.VERSION.SECURITY_PATCH,
            "model" to "${Build.MANUFACTURER} ${Build.MODEL}",
        )
    }
}
