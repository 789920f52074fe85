/*
 * Preference screen loaded from settings_fragment_3: it registers itself as listener, turns switch
 * clicks into stored 0/1 toggles and the color pick into a stored int, calling PrefUtils apply
 * methods after some writes. On resume it enables or disables the dependent entries from
 * PrefUtils.isEnabled and resyncs two switches. The vibration dialog keeps its pending duration in
 * vibrateValue, which VibrationSeekBarListener updates and previews and VibrationOkListener saves.
 */
package com.selsalor.tools.controlcenterOS.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPreference;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.Settings3Activity;
import com.selsalor.tools.controlcenterOS.activity.WaitingSettingsActivity;
import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

import java.util.ArrayList;

public class SettingsFragment3 extends PreferenceFragment
		implements OnPreferenceChangeListener, OnPreferenceClickListener {
	/**
	 * Permissions rechecked after request code 1; a gesture setting is written only when all of
	 * them are granted.
	 */
	private static final String[] storagePermissions =
			new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Host activity from onAttach; VibrationOkListener and VibrationSeekBarListener read it as
	 * well.
	 */
	Settings3Activity activity;
	private SwitchPreference visiblePreference;
	private SwitchPreference visibleAnimPreference;
	private ColorPreference colorPreference;
	private PreferenceScreen vibratePreference;
	private PreferenceScreen positionPreference;
	private SwitchPreference disablePreference;
	/**
	 * Picks the gesture key set to 5 after permissions: 0 TOUCH2, 1 LONG_TOUCH2, 2 DOUBLE_TOUCH2,
	 * 3 SWIPE_UP2.
	 */
	private int touchType = 0;

	private ArrayList<String> deniedPermissions = new ArrayList<>();

	/**
	 * Sets the visibility and animation switches from their stored flags; disablePreference is not
	 * resynced here.
	 */
	private void refreshSwitches() {
		visiblePreference.setChecked(PrefUtils.isVisible(activity));
		visibleAnimPreference.setChecked(PrefUtils.isAnimEnabled(activity));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of request code 5000: LOCK_METHOD2 is 0 when the lock permission is held, else 1,
		// regardless of resultCode.
		if (requestCode == 5000) {
			if (PrefUtils.hasLockPermission(getActivity()))
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.LOCK_METHOD2", 0);
			else
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.LOCK_METHOD2", 1);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (Settings3Activity) activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Settings3Activity) context;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.settings_fragment_3);

		// Each lookup casts to a fixed preference type; a key missing from the XML or of another
		// type fails here or on the next line.
		visiblePreference = (SwitchPreference) findPreference("visible");
		visiblePreference.setOnPreferenceClickListener(this);
		visibleAnimPreference = (SwitchPreference) findPreference("visible_anim");
		visibleAnimPreference.setOnPreferenceClickListener(this);
		colorPreference = (ColorPreference) findPreference("color");
		colorPreference.setOnPreferenceChangeListener(this);
		vibratePreference = (PreferenceScreen) findPreference("vibrate2");
		vibratePreference.setOnPreferenceClickListener(this);
		positionPreference = (PreferenceScreen) findPreference("position");
		positionPreference.setOnPreferenceClickListener(this);
		disablePreference = (SwitchPreference) findPreference("disable");
		disablePreference.setOnPreferenceClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false rejects the change and keeps the old value.
		if (getActivity().getApplicationContext() == null)
			return false;

		// Only the color picker has this listener, so newValue is its value; a non-numeric value
		// would throw NumberFormatException.
		int newValue_ = Integer.parseInt(newValue.toString());
		if (preference == colorPreference) {
			PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.COLOR", newValue_);
			PrefUtils.applyAppearance(activity);
		}
		return true;
	}

	/**
	 * Pending vibration duration in ms while the dialog is open; saved only by
	 * VibrationOkListener.
	 */
	int vibrateValue = 0;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (activity == null)
			return false;

		// Each switch branch reads the stored flag and writes its opposite, independent of the
		// widget's own checked state.
		if (preference == disablePreference) {
			if (PrefUtils.isDisabled(activity)) {
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.DISABLE2", 0);
				// applyDisabled receives the new state: false when re-enabling, true when
				// disabling.
				PrefUtils.applyDisabled(activity, false);
			} else {
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.DISABLE2", 1);
				PrefUtils.applyDisabled(activity, true);
			}
		} else if (preference == visiblePreference) {
			// Both branches call applyAppearance after writing VISIBLE2.
			if (PrefUtils.isVisible(activity)) {
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.VISIBLE2", 0);
				PrefUtils.applyAppearance(activity);
			} else {
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.VISIBLE2", 1);
				PrefUtils.applyAppearance(activity);
			}
		} else if (preference == visibleAnimPreference) {
			// ANIM is only stored; no apply call follows, unlike the visibility toggle.
			if (PrefUtils.isAnimEnabled(activity)) {
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.ANIM", 0);
			} else {
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.ANIM", 1);
			}
		} else if (preference == vibratePreference) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			final View view = inflater.inflate(R.layout.change_vibrate_layout,
					null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			builder.setView(view);
			builder.setTitle(getResources().getString(R.string.vibrate));

			final TextView txtValue = (TextView) view
					.findViewById(R.id.sizeValue);
			SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);

			// Seeds the slider from storage; a max of 100 keeps the chosen duration between 0 and
			// 100 ms.
			vibrateValue = PrefUtils.getVibrateDuration(activity);
			seekBar.setMax(100);
			seekBar.setProgress(vibrateValue);
			txtValue.setText(vibrateValue + " ms");

			// Attached after setProgress, so seeding the slider neither passes through the
			// listener nor triggers a preview.
			seekBar.setOnSeekBarChangeListener(new VibrationSeekBarListener(this, txtValue));

			builder.setPositiveButton(getString(R.string.ok), new VibrationOkListener(this));
			builder.show();
		} else if (preference == positionPreference) {
			Intent intent;
			intent = new Intent(activity, WaitingSettingsActivity.class);
			// SINGLE_TOP with CLEAR_TOP brings back an existing WaitingSettingsActivity instead of
			// stacking another.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 only; permissions are rechecked with checkSelfPermission rather than read
		// from grantResults.
		if (requestCode == 1) {
			deniedPermissions.clear();

			for (String permission : storagePermissions)
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
					deniedPermissions.add(permission);

			boolean permissionsAccepted = deniedPermissions.isEmpty();

			// With all permissions granted, the key picked by touchType is set to 5 and the
			// switches are resynced.
			if (permissionsAccepted) {
				switch (touchType) {
					case 0:
						PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.TOUCH2", 5);
						break;
					case 1:
						PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.LONG_TOUCH2", 5);
						break;
					case 2:
						PrefUtils.putInt(activity,
								"com.selsalor.tools.controlcenterOS.DOUBLE_TOUCH2", 5);
						break;
					case 3:
						PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.SWIPE_UP2", 5);
						break;
				}

				refreshSwitches();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dependent entries follow PrefUtils.isEnabled; disablePreference is not touched, so
		// it stays usable while the rest are greyed out.
		boolean disable = PrefUtils.isEnabled(activity);
		visiblePreference.setEnabled(disable);
		visibleAnimPreference.setEnabled(disable);
		vibratePreference.setEnabled(disable);
		colorPreference.setEnabled(disable);
		positionPreference.setEnabled(disable);

		refreshSwitches();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Hides the list's scrollbar and dividers when the platform list view is present.
		ListView list = (ListView) view.findViewById(android.R.id.list);
		if (list != null) {
			list.setVerticalScrollBarEnabled(false);
			list.setDivider(null);
		}
	}
}
