/*
 * Reads and writes the app's settings as ints in the default SharedPreferences, with on/off
 * settings stored as 1 and read as on only when the value is exactly 1. Screens write a value with
 * putInt and then call an apply, notify or update method. applyCameraIssue and updateNightColor
 * re-read the store, so they must come after the write; apply() makes the new value visible in
 * memory at once. Changes go out as broadcasts limited to this package. The class also starts or
 * stops ControlCenterService, checks overlay, storage, write-settings and device-admin grants,
 * opens links and asks BillingHelper about purchases.
 */
package com.selsalor.tools.controlcenterOS.utils;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.compat.DragHelper;

import com.selsalor.tools.controlcenterOS.activity.LockActivity;
import com.selsalor.tools.controlcenterOS.billing.BillingHelper;
import com.selsalor.tools.controlcenterOS.model.AppEntry;
import com.selsalor.tools.controlcenterOS.service.ControlCenterService;

import java.util.ArrayList;

/**
 * Settings of the main screen and its three settings screens, kept as ints in the default shared
 * preferences under package-prefixed keys.
 */
public class PrefUtils {
    /**
     * Prefix of most keys and broadcast actions; changing it leaves every value saved under the
     * old keys unread.
     */
    private static final String PREFIX = "com.selsalor.tools.controlcenterOS.";
    public static final String KEY_SCREEN_SHOT_MUTE = PREFIX + "SCREEN_SHOT_MUTE";
    /**
     * Written out in full rather than built from PREFIX, so the home-button value is read and
     * written under exactly this string.
     */
    public static final String KEY_HOME_BUTTON = "com.example.tools.controlcenterOS.HOME_BUTTON2";
    public static final String ACTION_SHOW_LOCK_CHANGED = PREFIX + "SHOW_LOCK_CHANGED";
    public static final String ACTION_NIGHT_COLOR_CHANGED = PREFIX + "NIGHT_COLOR_CHANGED";
    public static final String ACTION_CAMERA_ISSUE_CHANGED = PREFIX + "CAMERA_ISSUE_CHANGED";
    public static final String ACTION_APPEARANCE_CHANGED = PREFIX + "APPEARANCE_CHANGED";
    public static final String ACTION_DISABLED_CHANGED = PREFIX + "DISABLED_CHANGED";

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a getInt
     * right after already sees the new value.
     */
    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private static int getInt(Context context, String key, int def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
    }

    private static void notify(Context context, Intent intent) {
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    // purchases (the billing stand-in answers unpaid)
    public static boolean isPremium(Context context) {
        return BillingHelper.isPurchased("ios_control_center_premium");
    }

    public static boolean isProVersion(Context context) {
        return isPremium(context);
    }

    public static boolean hasDonated(Context context) {
        return BillingHelper.isPurchased("ios_control_center_donate");
    }

    // main screen
    public static boolean isHomeButtonEnabled(Context context) {
        // Any stored value other than 1, including the default 0, counts as off.
        return getInt(context, KEY_HOME_BUTTON, 0) == 1;
    }

    /** Starts the control center service when the home button is on, stops it otherwise. */
    public static void updateHomeButtonService(Context context) {
        Intent intent = new Intent(context, ControlCenterService.class);
        if (isHomeButtonEnabled(context)) {
            // On API 26 and later this starts a foreground service, which must call
            // startForeground soon after starting; on older versions ContextCompat uses plain
            // startService.
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.stopService(intent);
        }
    }

    /** The grants the service needs: drawing over other apps and storage. */
    public static boolean hasRequiredPermissions(Context context) {
        // Below API 23 the overlay grant comes with installation and canDrawOverlays does not
        // exist, so the version check must short-circuit before the call.
        boolean overlay = Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
        return overlay && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openUrl(Context context, String url) {
        try {
            // NEW_TASK is needed because the context may be an application or service context
            // rather than an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // A URL no installed app can handle is only logged: the caller gets no error and
            // nothing opens.
            e.printStackTrace();
        }
    }

    // gestures and lock
    public static int getClickAction(Context context) {
        // Each gesture getter returns a stored action code, 0 when unset; what a code does is
        // decided by the code that reads it.
        return getInt(context, PREFIX + "TOUCH2", 0);
    }

    public static int getLongClickAction(Context context) {
        return getInt(context, PREFIX + "LONG_TOUCH2", 0);
    }

    public static int getDoubleClickAction(Context context) {
        return getInt(context, PREFIX + "DOUBLE_TOUCH2", 0);
    }

    public static int getSwipeUpAction(Context context) {
        return getInt(context, PREFIX + "SWIPE_UP2", 0);
    }

    public static int getSwipeUpFarAction(Context context) {
        return getInt(context, PREFIX + "SWIPE_UP_FAR2", 0);
    }

    public static int getSwipeLeftAction(Context context) {
        return getInt(context, PREFIX + "SWIPE_LEFT", 0);
    }

    public static int getSwipeRightAction(Context context) {
        return getInt(context, PREFIX + "SWIPE_RIGHT", 0);
    }

    public static int getSwipeDownAction(Context context) {
        return getInt(context, PREFIX + "SWIPE_DOWN", 0);
    }

    /** Apps saved under key as package, label and activity joined by separator. */
    public static ArrayList<AppEntry> getSavedApps(Context context, String separator, String key) {
        ArrayList<AppEntry> apps = new ArrayList<>();
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        // split treats separator as a regular expression, so metacharacters such as | must be
        // escaped by the caller; trailing empty pieces are dropped.
        String[] parts = saved.split(separator);
        // Only whole triples are read: an empty store splits into one empty piece and gives an
        // empty list, and a;A;a.Main;b;B (five pieces) yields only the first app, with the
        // leftover b;B ignored.
        for (int i = 0; i + 2 < parts.length; i += 3) {
            apps.add(new AppEntry(parts[i], parts[i + 1], parts[i + 2]));
        }
        return apps;
    }

    public static int getLockMethod(Context context) {
        // Unlike most settings here, the lock method defaults to 1, not 0.
        return getInt(context, PREFIX + "LOCK_METHOD2", 1);
    }

    public static boolean canWriteSettings(Context context) {
        return DragHelper.canWriteSettings(context);
    }

    public static boolean hasLockPermission(Context context) {
        return canWriteSettings(context);
    }

    private static ComponentName adminComponent(Context context) {
        // Checking and removing admin status both use this same ComponentName, so they always
        // refer to LockActivity.AdminReceiver.
        return new ComponentName(context, LockActivity.AdminReceiver.class);
    }

    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(adminComponent(context));
    }

    public static void removeDeviceAdmin(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        dpm.removeActiveAdmin(adminComponent(context));
    }

    public static boolean isScreenShotMuteOn(Context context) {
        return getInt(context, KEY_SCREEN_SHOT_MUTE, 0) == 1;
    }

    // control panel
    public static int getAnimationMode(Context context) {
        return getInt(context, PREFIX + "animation_mode", 0);
    }

    public static int getBackgroundMode(Context context) {
        return getInt(context, PREFIX + "background_mode", 0);
    }

    public static int getBlurRatio(Context context) {
        // Blur ratio is 50 when it was never set.
        return getInt(context, PREFIX + "blur_ratio", 50);
    }

    public static boolean isShowInLockScreen(Context context) {
        return getInt(context, PREFIX + "show_lock", 0) == 1;
    }

    public static void notifyShowLockChanged(Context context, int value) {
        // The extra carries the caller's value, not the stored one, so it can differ from what
        // getInt would return.
        notify(context, new Intent(ACTION_SHOW_LOCK_CHANGED).putExtra("show_lock", value));
    }

    public static boolean isCameraIssueEnabled(Context context) {
        return getInt(context, PREFIX + "camera_issue", 0) == 1;
    }

    public static void applyCameraIssue(Context context) {
        // Re-reads the stored camera_issue value, so call this only after putInt; the extra is the
        // raw int, 0 when unset.
        notify(context, new Intent(ACTION_CAMERA_ISSUE_CHANGED).putExtra("camera_issue", getInt(context, PREFIX + "camera_issue", 0)));
    }

    public static void updateNightColor(Context context) {
        // Sends the stored COLOR_NIGHT int, 0 when unset; like applyCameraIssue it must follow the
        // write.
        notify(context, new Intent(ACTION_NIGHT_COLOR_CHANGED).putExtra("color", getInt(context, PREFIX + "COLOR_NIGHT", 0)));
    }

    // trigger
    public static boolean isVisible(Context context) {
        // Visibility and animation default to on (1) on a fresh install, unlike the off-by-default
        // flags around them.
        return getInt(context, PREFIX + "VISIBLE2", 1) == 1;
    }

    public static boolean isAnimEnabled(Context context) {
        return getInt(context, PREFIX + "ANIM", 1) == 1;
    }

    public static boolean isDisabled(Context context) {
        return getInt(context, PREFIX + "DISABLE2", 0) == 1;
    }

    public static boolean isEnabled(Context context) {
        return !isDisabled(context);
    }

    public static int getVibrateDuration(Context context) {
        // Vibration length in milliseconds, 20 when unset; a stored 0 makes previewVibration do
        // nothing.
        return getInt(context, PREFIX + "VIBRATE2", 20);
    }

    public static void applyAppearance(Context context) {
        notify(context, new Intent(ACTION_APPEARANCE_CHANGED));
    }

    public static void applyDisabled(Context context, boolean disabled) {
        // This extra is a boolean, unlike the int extras of the other broadcasts.
        notify(context, new Intent(ACTION_DISABLED_CHANGED).putExtra("disabled", disabled));
    }

    public static void previewVibration(Context context, int duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A zero or negative duration, or no vibrator service, skips vibrating.
        if (vibrator != null && duration > 0) {
            vibrator.vibrate(duration);
        }
    }
}
