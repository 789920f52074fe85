/*
 * Maps an action id from 2 to 11 onto a system action and runs it. Most ids send an EXTRA_ACTION
 * code to AccessibilityActionService, but only when DragHelper reports that service as enabled;
 * otherwise RequestPermissionActivity is opened to ask for accessibility access. Ids 8 and 9 fire
 * voice-command and assist intents. Before API 24, id 2 starts the home screen directly and id 4
 * toggles recents through the status bar service. Any other id, including 0 and 1, does nothing.
 */
package com.google.android.gms.compat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.service.AccessibilityActionService;

import java.lang.reflect.Method;

public final class SystemActionController {
  private Context context;

  public SystemActionController(Context context) {
    this.context = context;
  }

  private void requestPermission() {
    Intent intent = new Intent(context, RequestPermissionActivity.class);
    intent.setAction(MusicActions.INTENT_EXTRA_ACESSIBILITY_PERMISSION);
    // NEW_TASK lets a context that is not an activity start the activity, and SINGLE_TOP reuses
    // the activity when it is already on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(intent);
  }

  /**
   * Id to service code: 2 sends 4 and 4 sends 1 (both on API 24 and up), 3 sends 0, 5 sends 2, 6
   * sends 3, 7 sends 5, 10 sends 6 and 11 sends 7. Example: performAction(6) with the service
   * enabled starts it with EXTRA_ACTION 3.
   */
  public final void performAction(int id) {
    switch (id) {
      case 2:
        try {
          // Below API 24 the home intent is used directly and needs no accessibility access.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } else {
            if (DragHelper.isAccessibilityServiceEnabled(context, AccessibilityActionService.class)) {
              Intent service = new Intent(context, AccessibilityActionService.class);
              service.putExtra("EXTRA_ACTION", 4);
              context.startService(service);
            } else {
              requestPermission();
            }
          }
        } catch (ActivityNotFoundException e) {
          // Only ActivityNotFoundException is caught here, so a missing home activity shows a
          // toast.
          Toast.makeText(context, context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
        }
        break;
      // Unlike ids 2 and 4, this id has no path for older releases; without the service it always
      // asks for permission.
      case 3:
        if (DragHelper.isAccessibilityServiceEnabled(context, AccessibilityActionService.class)) {
          Intent service = new Intent(context, AccessibilityActionService.class);
          service.putExtra("EXTRA_ACTION", 0);
          context.startService(service);
        } else {
          requestPermission();
        }
        break;
      case 4:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
          // Toggles recents through the hidden status bar service
          try {
            // Fetches the status bar binder from ServiceManager by name, loads the class named by
            // its interface descriptor and calls asInterface on that class's first public member
            // class. It then invokes toggleRecentApps on the resulting proxy. A failure at any
            // step is printed, and the action is skipped.
            Class cServiceManager = Class.forName("android.os.ServiceManager");
            Method mGetService = cServiceManager.getMethod("getService", String.class);
            IBinder iBinder = (IBinder) mGetService.invoke(cServiceManager, "statusbar");
            Class cStub = Class.forName(iBinder.getInterfaceDescriptor());
            Class cStubChild = cStub.getClasses()[0];
            Method asInterface = cStubChild.getMethod("asInterface", IBinder.class);
            Object statusBarService = asInterface.invoke(null, iBinder);
            Method mToggleRecent = cStub.getMethod("toggleRecentApps");
            mToggleRecent.setAccessible(true);
            mToggleRecent.invoke(statusBarService);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          if (DragHelper.isAccessibilityServiceEnabled(context, AccessibilityActionService.class)) {
            Intent service = new Intent(context, AccessibilityActionService.class);
            service.putExtra("EXTRA_ACTION", 1);
            context.startService(service);
          } else {
            requestPermission();
          }
        }
        break;
      case 5:
        if (DragHelper.isAccessibilityServiceEnabled(context, AccessibilityActionService.class)) {
          Intent service = new Intent(context, AccessibilityActionService.class);
          service.putExtra("EXTRA_ACTION", 2);
          context.startService(service);
        } else {
          requestPermission();
        }
        break;
      case 6:
        if (DragHelper.isAccessibilityServiceEnabled(context, AccessibilityActionService.class)) {
          Intent service = new Intent(context, AccessibilityActionService.class);
          service.putExtra("EXTRA_ACTION", 3);
          context.startService(service);
        } else {
          requestPermission();
        }
        break;
      case 7:
        if (DragHelper.isAccessibilityServiceEnabled(context, AccessibilityActionService.class)) {
          Intent service = new Intent(context, AccessibilityActionService.class);
          service.putExtra("EXTRA_ACTION", 5);
          context.startService(service);
        } else {
          requestPermission();
        }
        break;
      case 9:
        try {
          // With no app handling ACTION_ASSIST, startActivity throws, and a toast is shown
          // instead.
          Intent assistIntent = new Intent(Intent.ACTION_ASSIST);
          assistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(assistIntent);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(context, context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
        }
        break;
      case 8:
        try {
          // Same pattern for ACTION_VOICE_COMMAND: a missing handler leads to the not-found toast.
          Intent assistIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
          assistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(assistIntent);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(context, context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
        }
        break;
      case 10:
        if (DragHelper.isAccessibilityServiceEnabled(context, AccessibilityActionService.class)) {
          Intent service = new Intent(context, AccessibilityActionService.class);
          service.putExtra("EXTRA_ACTION", 6);
          context.startService(service);
        } else {
          requestPermission();
        }
        break;
      case 11:
        if (DragHelper.isAccessibilityServiceEnabled(context, AccessibilityActionService.class)) {
          Intent service = new Intent(context, AccessibilityActionService.class);
          service.putExtra("EXTRA_ACTION", 7);
          context.startService(service);
        } else {
          requestPermission();
        }
    }
  }
}
