/*
 * Hosts the screen-recording settings fragment under a custom toolbar and handles the runtime
 * permissions it needs. onCreate builds the toolbar, swaps RecorderSettingsFragment into
 * fragment_setting and asks for write-storage access through checkStoragePermission. Every
 * permission result, whatever its request code, comes back to onRequestPermissionsResult. For code
 * 1000 that method first makes the recordings folder, then for any code it forwards the code and
 * grant array to permissionListener when one is set.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.compat.ArrayResultListener;
import com.google.android.gms.compat.PopupAdActivity;
import com.google.android.gms.compat.RecorderSettingsFragment;
import com.selsalor.tools.controlcenterOS.R;

import java.io.File;

/**
 * Settings screen for screen recording. It hosts the RecorderSettingsFragment and passes every permission
 * result on to permissionListener.
 */
public class RecordScreenActivity extends PopupAdActivity {
	private SharedPreferences preferences;

	private MediaProjectionManager projectionManager;

	public ArrayResultListener permissionListener;

	private void onBackClicked(View view) {
		onBackPressed();
	}

	/**
	 * Asks for RECORD_AUDIO under the caller's request code only when it is not yet granted, and
	 * the answer comes back through onRequestPermissionsResult to permissionListener with that
	 * same code. When the permission is already granted, no result arrives at all.
	 */
	public final void requestAudioPermission(int requestCode) {
		if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, requestCode);
		}
	}

	/**
	 * Returns true only when checkSelfPermission gives 0 for write storage. Otherwise it passes code 1000 and
	 * returns false, and the folder is then made in onRequestPermissionsResult.
	 */
	public final boolean checkStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1000);
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_record_settings);

		// Toolbar setup is guarded so that a missing view or action bar only prints a stack trace,
		// and the settings fragment below still loads.
		try {
			Toolbar toolbar = findViewById(R.id.toolbar);
			TextView title = toolbar.findViewById(R.id.toolbar_title);
			TextView backTxt = toolbar.findViewById(R.id.toolbar_btn_back);

			title.setText(getResources().getString(R.string.control_setting_record_screen));
			backTxt.setText(getResources().getString(R.string.activity_settings));
			backTxt.setOnClickListener(this::onBackClicked);
			setSupportActionBar(toolbar);
			// The framework title is hidden because toolbar_title shows the screen name instead.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		getFragmentManager().beginTransaction().replace(R.id.fragment_setting, new RecorderSettingsFragment()).commit();

		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The returned flag is not used here, and when access is already held no request is made
		// and no folder is created in this step.
		checkStoragePermission();
		projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1000) {
			if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("RecordScreenActivity", "write storage Permission granted");
				File folder = new File(
                        Environment.getExternalStorageDirectory()
                        + File.separator + "/iOS Control Center/screen recorder/");
				// The folder is created only when external storage reports the "mounted" state and
				// the path is not already a directory.
				if (Environment.getExternalStorageState().equals("mounted")) {
					if (!folder.isDirectory()) {
						folder.mkdirs();
					}
				}
			} else {
				Log.d("RecordScreenActivity", "write storage Permission Denied");
			}
		}
		// Forwarding happens for every request code, including 1000 after the folder step, so the
		// listener sees the storage result too. A null listener simply drops it.
		if (this.permissionListener != null) {
			this.permissionListener.onArrayResult(requestCode, grantResults);
		}
	}
}
