/*
 * Shows the system screen-capture consent dialog and relays the user's answer to the rest of the
 * app as broadcasts limited to this package. onCreate registers a receiver for
 * ACTION_STOP_SCREEN_SHOT, picks the mode from the launching action and starts the consent intent
 * under request code 101. onActivityResult then sends ACTION_START_SCREEN_SHOT or
 * request_screen_record_ok, carrying the consent data in EXTRA_RESULT_INTENT, or sends
 * ACTION_REQUEST_PERMISSION_CANCEL on refusal.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

public class RequestMediaProjectionActivity extends Activity {
	private MediaProjectionManager projectionManager;
	/**
	 * Mode 0 sends the screenshot start broadcast and mode 1 (launch action request_screen_record)
	 * sends the recording one. Any other launch action leaves it at 0.
	 */
	int requestMode = 0;
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("ACTION_STOP_SCREEN_SHOT")) {
				// A stop broadcast closes the activity the same way the back key would.
				RequestMediaProjectionActivity.this.onBackPressed();
			}
		}
	};
    private int requestCode = 101;

    @Override
    @TargetApi(21)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {

			if(requestMode == 0){
				intent = new Intent();
				intent.setAction("ACTION_START_SCREEN_SHOT");
				intent.setPackage(getPackageName());
				intent.putExtra("EXTRA_RESULT_INTENT", data);
				sendBroadcast(intent);
				return;
			} else if(requestMode == 1){
				intent = new Intent();
				intent.setAction("request_screen_record_ok");
				intent.setPackage(getPackageName());
				intent.putExtra("EXTRA_RESULT_INTENT", data);
				sendBroadcast(intent);
				this.requestMode = 0;
			}

        } else if (requestCode == this.requestCode && resultCode == RESULT_CANCELED) {
            intent = new Intent();
            intent.setAction("ACTION_REQUEST_PERMISSION_CANCEL");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_STOP_SCREEN_SHOT");
		registerReceiver(this.stopReceiver, filter);

		Intent intent = getIntent();
		requestMode = 0;
		if (intent != null && intent.getAction() != null && "request_screen_record".equals(intent.getAction())) {
			requestMode = 1;
		}

        this.projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Without a projection service the activity closes and no broadcast is sent at all.
        if (this.projectionManager != null) {
            startActivityForResult(this.projectionManager.createScreenCaptureIntent(), this.requestCode);
        } else {
            finish();
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and that case is ignored so destruction continues.
		try {
			unregisterReceiver(stopReceiver);
		}
		catch (IllegalArgumentException ex){

		}
	}
}
