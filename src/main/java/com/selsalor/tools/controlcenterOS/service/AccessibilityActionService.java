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

/**
 * Records the last two foreground apps from window changes and runs global actions sent to it as
 * start commands.
 */
public class AccessibilityActionService extends AccessibilityService {
    private String currentClass = "";
    private String currentPackage = "";
    private String eventPackage = "";
    private String previousClass = "";
    private String previousPackage = "";

    /**
     * Returns null when the component is not an activity, so dialogs, toasts and other
     * non-activity windows are filtered out.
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
        // 32 is TYPE_WINDOW_STATE_CHANGED, the only event type handled.
        if (accessibilityEvent != null && accessibilityEvent.getEventType() == 32 && accessibilityEvent.getPackageName() != null && accessibilityEvent.getClassName() != null) {
            // Updated for every qualifying event, even when the history below is left unchanged;
            // case 7 of onStartCommand reads it.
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

    /**
     * Sets the event types, feedback and flags at run time. Below API 21 a different flag value is
     * used.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        accessibilityServiceInfo.eventTypes = 32;
        accessibilityServiceInfo.feedbackType = 16;
        accessibilityServiceInfo.flags = Build.VERSION.SDK_INT < 21 ? 4 : 64;
        setServiceInfo(accessibilityServiceInfo);
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // A missing EXTRA_ACTION reads as 0, which runs global action 1 (Back).
        switch (intent.getIntExtra("EXTRA_ACTION", 0)) {
            case 0:
                performGlobalAction(1);
                break;
            case 1:
                performGlobalAction(3);
                break;
            case 2:
                performGlobalAction(4);
                break;
            case 3:
                performGlobalAction(5);
                break;
            case 4:
                performGlobalAction(2);
                break;
            case 5:
                // Global action 6 needs API 21 and action 7 needs API 24; on older versions these
                // cases do nothing.
                if (Build.VERSION.SDK_INT >= 21) {
                    performGlobalAction(6);
                    break;
                }
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= 24) {
                    performGlobalAction(7);
                    break;
                }
                break;
            case 7:
                // Switches back to the app recorded as previous. If the last event package is a
                // launcher, Recents opens instead.
                if (Build.VERSION.SDK_INT >= 21 && this.previousPackage != null && this.previousClass != null) {
                    if (DragHelper.isLauncherPackage(this, this.eventPackage)) {
                        performGlobalAction(3);
                        break;
                    }
                    try {
                        ComponentName componentName = new ComponentName(this.previousPackage, this.previousClass);
                        Intent intent2 = new Intent();
                        intent2.setComponent(componentName);
                        // 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP. NEW_TASK
                        // is needed because a service has no task of its own.
                        intent2.addFlags(335544320);
                        startActivity(intent2);
                        break;
                    } catch (Exception unused) {
                        // If the recorded class cannot be started, the package's launcher entry is
                        // tried. With no launcher entry, nothing is started.
                        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(this.previousPackage);
                        if (launchIntentForPackage != null) {
                            launchIntentForPackage.addFlags(335544320);
                            startActivity(launchIntentForPackage);
                            break;
                        }
                    }
                }
                break;
        }
        // The service stops itself after every command, so each action arrives in a new start
        // request.
        stopSelf();
        return super.onStartCommand(intent, i, i2);
    }
}
