/*
 * Starts an Intent carried in the "action" extra once the device is unlocked. The window flags ask
 * the system to dismiss the keyguard and turn the screen on. Two paths then race to fire the
 * action: a USER_PRESENT broadcast, and a keyguard check 2 s after creation. launchAction's
 * actionStarted flag lets only the first of these, or the one in onDestroy, start it.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.selsalor.tools.controlcenterOS.utils.ScreenUtils;

public class UnlockActivity extends Activity {

  private Handler handler = new Handler();
  /**
   * Guards launchAction so the action starts at most once, even though the receiver, the timeout
   * and onDestroy can all call it.
   */
  private boolean actionStarted = false;

  private final Runnable unlockRunnable = this::onUnlockTimeout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

    ScreenUtils.isKeyguardLocked();

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // If the keyguard is still locked when this fires, nothing is re-posted; the activity waits
    // for USER_PRESENT or for destruction.
    handler.postDelayed(unlockRunnable, 2000);

  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Replacing the stored intent means a later launchAction reads the newest "action" extra.
    setIntent(intent);
  }

  private void onUnlockTimeout() {
    if (!ScreenUtils.isKeyguardLocked()) {
      launchAction();
      finish();
    }
  }

  private void launchAction() {
    if (actionStarted) return;
    actionStarted = true;

    // Started from the application context, not from this activity, which finishes right after.
    Intent action = (Intent) getIntent().getExtras().get("action");
    try {
      getApplicationContext().startActivity(action);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, Intent intent) {
      if (intent != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
        launchAction();
        finish();
      }
    }
  };

  @Override
  protected void onDestroy() {
    // Fires the action even when the activity is destroyed before the unlock is seen, unless it
    // has already started. The receiver is unregistered after super.onDestroy, so it stays
    // registered until the very end.
    launchAction();
    super.onDestroy();
    unregisterReceiver(userPresentReceiver);
  }
}
