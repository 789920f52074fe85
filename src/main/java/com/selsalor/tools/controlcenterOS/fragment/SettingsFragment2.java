/*
 * Preference screen for appearance and shortcut settings: it loads settings_fragment_2, registers
 * itself as click or change listener on the preferences it looks up, and writes choices straight
 * into PrefUtils under fixed keys. List preferences are stored as an int mode and displayed again
 * by indexing the value and entry arrays with that mode, both in refreshPreferences on resume and
 * right after a change. The blur dialog keeps its pending value in blurRatio, which
 * BlurSeekBarListener updates and BlurOkListener saves. Other entries open selection activities or
 * flip stored 0/1 flags.
 */
package com.selsalor.tools.controlcenterOS.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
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
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.activity.SelectAppsActivity;
import com.selsalor.tools.controlcenterOS.activity.SelectImageSDActivity;
import com.selsalor.tools.controlcenterOS.activity.SelectMusicPlayerActivity;
import com.selsalor.tools.controlcenterOS.activity.Settings2Activity;
import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

import java.util.ArrayList;

public class SettingsFragment2 extends PreferenceFragment
		implements OnPreferenceChangeListener, OnPreferenceClickListener {
	/**
	 * Permissions rechecked after a request with code 1; a gesture setting is written only when
	 * all of them are granted.
	 */
	private static final String[] storagePermissions =
			new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Host activity, set in both onAttach overloads and used as the Context for the PrefUtils
	 * calls; BlurOkListener reads it too.
	 */
	Settings2Activity activity;
	private ColorPreference colorPreference;
	private PreferenceScreen blurPreference;
	private ListPreference animationPreference;
	private ListPreference backgroundPreference;
	private PreferenceScreen openShortcutPreference;
	private PreferenceScreen rearrangeShortcutPreference;
	private PreferenceScreen musicDefaultPreference;
	private PreferenceScreen controlBackgroundPreference;
	private SwitchPreference showInLockScreenPreference;
	private SwitchPreference preventCameraPreference;

	/**
	 * Chooses which gesture key onRequestPermissionsResult sets to 5: 0 TOUCH2, 1 LONG_TOUCH2, 2
	 * DOUBLE_TOUCH2, 3 SWIPE_UP2; other values write nothing.
	 */
	private int touchType = 0;
	/**
	 * Reused list of still-missing permissions; cleared before each recheck so an earlier result
	 * cannot leave stale entries.
	 */
	private ArrayList<String> deniedPermissions = new ArrayList<>();

	/**
	 * Copies stored state back into the widgets. The stored mode indexes both the value array and
	 * the entry array, so those arrays must stay in the same order and the mode must be below
	 * their length; a stored animation mode of 2 selects the third value and shows the third entry
	 * as summary. Ends by recomputing which background options are enabled.
	 */
	private void refreshPreferences() {
		animationPreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesAnimation)[PrefUtils.getAnimationMode(activity)]);
		animationPreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesAnimation)[PrefUtils.getAnimationMode(activity)]);
		backgroundPreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesBackground)[PrefUtils.getBackgroundMode(activity)]);
		backgroundPreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesBackground)[PrefUtils.getBackgroundMode(activity)]);
		showInLockScreenPreference.setChecked(PrefUtils.isShowInLockScreen(activity));
		updateBackgroundState();
	}

	// Enables the blur and background image options according to the chosen background mode
	private void updateBackgroundState() {
		int background = -1;
		try {
			// A null or non-numeric list value makes parseInt throw; the catch below prints it and
			// the enabled states stay as they were.
			background = Integer.parseInt(backgroundPreference.getValue());
			// The mode acts as two flags: 1 enables blur only, 2 the background image only, 3
			// both, 0 neither; any other number changes nothing.
			switch (background) {
				case 0:
					blurPreference.setEnabled(false);
					controlBackgroundPreference.setEnabled(false);
					break;
				case 1:
					blurPreference.setEnabled(true);
					controlBackgroundPreference.setEnabled(false);
					break;
				case 2:
					blurPreference.setEnabled(false);
					controlBackgroundPreference.setEnabled(true);
					break;
				case 3:
					blurPreference.setEnabled(true);
					controlBackgroundPreference.setEnabled(true);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of request code 5000: LOCK_METHOD2 becomes 0 when PrefUtils reports the lock
		// permission, otherwise 1, whatever resultCode says.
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
		this.activity = (Settings2Activity) activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (Settings2Activity) context;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Loads the screen only when the app's package name equals
		// HomeButtonFragment.PACKAGE_NAME; otherwise it returns before any preference field is
		// assigned.
		if (!activity.getApplicationContext().getPackageName().equals(HomeButtonFragment.PACKAGE_NAME)) return;

		addPreferencesFromResource(R.xml.settings_fragment_2);

		// Each lookup casts to a fixed preference type, so the XML entry for each key must exist
		// and be of that type or the next line fails.
		colorPreference = (ColorPreference) findPreference("color_night_mode");
		colorPreference.setOnPreferenceChangeListener(this);

		blurPreference = (PreferenceScreen) findPreference("blur_background");
		blurPreference.setOnPreferenceClickListener(this);

		// The list preferences get both listeners; the change listener does the storing, while a
		// click on them matches no branch in onPreferenceClick.
		animationPreference = (ListPreference) findPreference("animation_mode");
		animationPreference.setOnPreferenceClickListener(this);
		animationPreference.setOnPreferenceChangeListener(this);

		backgroundPreference = (ListPreference) findPreference("background_mode");
		backgroundPreference.setOnPreferenceClickListener(this);
		backgroundPreference.setOnPreferenceChangeListener(this);

		openShortcutPreference = (PreferenceScreen) findPreference("open_app_shortcut");
		openShortcutPreference.setOnPreferenceClickListener(this);

		rearrangeShortcutPreference = (PreferenceScreen) findPreference("rearange_shortcut");
		rearrangeShortcutPreference.setOnPreferenceClickListener(this);

		musicDefaultPreference = (PreferenceScreen) findPreference("music_default");
		musicDefaultPreference.setOnPreferenceClickListener(this);

		controlBackgroundPreference = (PreferenceScreen) findPreference("set_control_background");
		controlBackgroundPreference.setOnPreferenceClickListener(this);

		showInLockScreenPreference = (SwitchPreference) findPreference("show_in_lock_screen");
		showInLockScreenPreference.setOnPreferenceClickListener(this);

		preventCameraPreference = (SwitchPreference) findPreference("prevent_camera_issue");
		preventCameraPreference.setOnPreferenceClickListener(this);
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
		// Returning false rejects the change, so the preference keeps its old value.
		if (getActivity().getApplicationContext() == null)
			return false;

		// Only the color picker and the two lists reach here, and their values must be numeric;
		// anything else throws NumberFormatException.
		int newValue_ = Integer.parseInt(newValue.toString());
		if (preference == colorPreference) {
			PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.COLOR_NIGHT", newValue_);
			new StringBuilder().append(newValue_);
			PrefUtils.updateNightColor(activity);
		} else if (preference == animationPreference) {
			PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.animation_mode", newValue_);
			// Value and summary are read back from storage rather than from newValue, so the
			// widget shows what PrefUtils reports after the write.
			animationPreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesAnimation)[PrefUtils.getAnimationMode(activity)]);
			animationPreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesAnimation)[PrefUtils.getAnimationMode(activity)]);
		} else if (preference == backgroundPreference) {
			PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.background_mode", newValue_);
			backgroundPreference.setValue(getActivity().getResources().getStringArray(R.array.listValuesBackground)[PrefUtils.getBackgroundMode(activity)]);
			backgroundPreference.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesBackground)[PrefUtils.getBackgroundMode(activity)]);
			// Must run after setValue, since updateBackgroundState parses the preference's current
			// value, not the stored one.
			updateBackgroundState();
		}

		// Returning true accepts the change, so the framework also keeps the new value on the
		// preference.
		return true;
	}

	/**
	 * Pending blur value while the dialog is open; written by BlurSeekBarListener and saved only
	 * when BlurOkListener runs, so closing the dialog another way drops it.
	 */
	int blurRatio = 0;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (activity == null)
			return false;

		if (preference == blurPreference) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			final View view = inflater.inflate(R.layout.change_blur_layout, null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(view);
			builder.setTitle(getResources().getString(R.string.blur_background));

			final TextView txtValue = (TextView) view.findViewById(R.id.sizeValue);
			SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);

			// The slider is seeded from storage; with a max of 100 the chosen ratio lies between 0
			// and 100.
			blurRatio = PrefUtils.getBlurRatio(activity);
			seekBar.setMax(100);
			seekBar.setProgress(blurRatio);
			txtValue.setText("" + blurRatio);

			// Attached after setProgress, so seeding the slider does not pass through the
			// listener.
			seekBar.setOnSeekBarChangeListener(new BlurSeekBarListener(this, txtValue));

			builder.setPositiveButton(getString(R.string.ok), new BlurOkListener(this));
			builder.show();
		} else if (preference == openShortcutPreference) {
			Intent intent;
			intent = new Intent(activity, SelectAppsActivity.class);
			// SINGLE_TOP with CLEAR_TOP reuses an existing SelectAppsActivity on the back stack
			// instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// The slide animations apply to the transition just started, so this call has to
			// follow startActivity.
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if (preference == rearrangeShortcutPreference) {
			startActivity(new Intent(activity,
					CustomizeControl.class));
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if (preference == musicDefaultPreference) {
			Intent intent = new Intent(activity, SelectMusicPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if (preference == controlBackgroundPreference) {
			Intent intent = new Intent(activity, SelectImageSDActivity.class);
			// setFlags replaces rather than adds, so this intent carries exactly NEW_TASK and
			// SINGLE_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else if (preference == showInLockScreenPreference) {
			// Flips the stored flag from its current value rather than from the switch, then
			// reports the new value through notifyShowLockChanged.
			if (PrefUtils.isShowInLockScreen(activity)) {
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.show_lock", 0);
				PrefUtils.notifyShowLockChanged(activity, 0);
			} else {
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.show_lock", 1);
				PrefUtils.notifyShowLockChanged(activity, 1);
			}
		} else if (preference == preventCameraPreference) {
			// Toggles camera_issue between 0 and 1 and then applies it; onResume shows this switch
			// checked when the flag is off.
			if (PrefUtils.isCameraIssueEnabled(activity))
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.camera_issue", 0);
			else
				PrefUtils.putInt(activity, "com.selsalor.tools.controlcenterOS.camera_issue", 1);

			PrefUtils.applyCameraIssue(activity);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 is handled; grants are rechecked with checkSelfPermission instead of
		// read from grantResults.
		if (requestCode == 1) {
			deniedPermissions.clear();

			for (String permission : storagePermissions)
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
					deniedPermissions.add(permission);

			boolean permissionsAccepted = deniedPermissions.isEmpty();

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

				// Resyncs the widgets after the gesture setting is written.
				refreshPreferences();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so values changed in the activities opened above are shown on
		// return.
		refreshPreferences();
		// The switch is the inverse of the stored flag: checked when isCameraIssueEnabled is
		// false.
		if (PrefUtils.isCameraIssueEnabled(activity))
			preventCameraPreference.setChecked(false);
		else
			preventCameraPreference.setChecked(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The list is looked up by the platform id and may be absent, hence the null check; when
		// present its scrollbar and dividers are hidden.
		ListView list = (ListView) view.findViewById(android.R.id.list);
		if (list != null) {
			list.setVerticalScrollBarEnabled(false);
			list.setDivider(null);
		}
	}
}
