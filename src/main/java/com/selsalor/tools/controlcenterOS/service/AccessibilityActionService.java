/*
 * Tracks which app's activity is in front and performs global system actions on request.
 * onServiceConnected limits delivery to window-state changes, and onAccessibilityEvent keeps a
 * two-step history of the front activity: the current package and class, and the ones before them.
 * onStartCommand reads the integer EXTRA_ACTION from its start intent, runs the matching global
 * action and then calls stopSelf; action 7 uses the recorded history to reopen the previous app.
 * The history lives only in this instance's fields, and every field starts as an empty string
 * rather than null.
 */
package com.selsalor.tools.controlcenterOS.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.google.android.gms.compat.DragHelper;

public class AccessibilityActionService extends AccessibilityService {
    /**
     * The current pair starts empty, so the first qualifying activity always differs from it and
     * becomes current.
     */
    private String currentClass = "";
    private String currentPackage = "";
    /**
     * Set from every handled window-state event, even one the filter below rejects, so it can name
     * a launcher or system UI while currentPackage does not.
     */
    private String eventPackage = "";
    /**
     * Takes the old current values on each switch, so until the second switch it holds empty
     * strings.
     */
    private String previousClass = "";
    private String previousPackage = "";

    /**
     * Returns null when the package manager has no activity for the component, which screens out
     * window classes that are not registered activities.
     */
    private ActivityInfo findActivityInfo(ComponentName componentName) {
        try {
            return getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException unused) {
            return null;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // TYPE_WINDOW_STATE_CHANGED is the only event type handled.
        if (accessibilityEvent != null && accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && accessibilityEvent.getPackageName() != null && accessibilityEvent.getClassName() != null) {
            this.eventPackage = accessibilityEvent.getPackageName().toString();
            String eventClass = accessibilityEvent.getClassName().toString();
            // The history moves only when a different real activity's package comes to the front.
            // System UI and launcher packages never become current or previous, and staying
            // inside one app never shifts it.
            if (findActivityInfo(new ComponentName(this.eventPackage, eventClass)) != null && !this.currentPackage.equals(this.eventPackage) && !DragHelper.isLauncherPackage(this, this.eventPackage) && !this.eventPackage.equals("com.android.systemui")) {
                this.previousPackage = this.currentPackage;
                this.previousClass = this.currentClass;
                this.currentPackage = this.eventPackage;
                this.currentClass = eventClass;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        // Matches the one event type that onAccessibilityEvent acts on.
        accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        accessibilityServiceInfo.flags = Build.VERSION.SDK_INT < 21 ? 4 : 64;
        setServiceInfo(accessibilityServiceInfo);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent without EXTRA_ACTION falls to 0, the back action.
        switch (intent.getIntExtra("EXTRA_ACTION", 0)) {
            case 0:
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case 1:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            case 2:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 3:
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case 4:
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case 5:
                // The power dialog needs API 21 and split screen needs API 24; on older versions these
                // cases do nothing.
                if (Build.VERSION.SDK_INT >= 21) {
                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    break;
                }
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= 24) {
                    performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                    break;
                }
                break;
            case 7:
                // Switches back to the app recorded as previous. If the last event package is a
                // launcher, Recents opens instead.
                if (Build.VERSION.SDK_INT >= 21 && this.previousPackage != null && this.previousClass != null) {
                    // eventPackage follows the latest event of any kind, so this choice depends on
                    // the most recent window, not on the recorded current app.
                    if (DragHelper.isLauncherPackage(this, this.eventPackage)) {
                        performGlobalAction(GLOBAL_ACTION_RECENTS);
                        break;
                    }
                    try {
                        // Before two switches have happened, both previous fields are empty
                        // strings, and building or starting this component can throw, which lands
                        // in the catch below.
                        ComponentName componentName = new ComponentName(this.previousPackage, this.previousClass);
                        Intent previousAppIntent = new Intent();
                        previousAppIntent.setComponent(componentName);
                        // NEW_TASK is needed because a service has no task of its own.
                        previousAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(previousAppIntent);
                        break;
                    } catch (Exception unused) {
                        // Falls back to the package's launch activity when the exact recorded
                        // activity cannot be started; if the package manager returns no launch
                        // intent, nothing opens.
                        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(this.previousPackage);
                        if (launchIntentForPackage != null) {
                            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(launchIntentForPackage);
                            break;
                        }
                    }
                }
                break;
        }
        // stopSelf runs after every action code, including values that match no case.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
