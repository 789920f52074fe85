/*
 * Builds the screen recorder's settings screen from R.xml.settings and keeps each preference's
 * summary in step with its stored value. onCreate reads the stored values and fills the resolution
 * choices from the display width. It also asks the host RecordScreenActivity for the audio
 * permission tied to the saved audio choice. Permission results come back through onArrayResult,
 * which enables or disables the folder chooser or resets the audio choice to "0". While the
 * fragment is resumed, onSharedPreferenceChanged updates the summary of whichever setting changed
 * and rechecks the audio choice.
 */
package com.google.android.gms.compat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RecordScreenActivity;
import com.selsalor.tools.controlcenterOS.folderpicker.FolderChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Preference fragment to show settings configurable by users.
 */

public final class RecorderSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Action, ArrayResultListener {
    /**
     * Assigned in onCreate from the preference screen. getStringPreference and getFileName read
     * it, so neither may run before that assignment.
     */
    SharedPreferences preferences;
    /**
     * Kept as fields because onArrayResult and onSharedPreferenceChanged update them after
     * onCreate.
     */
    private ListPreference resolutionPref, audioPref;
    /**
     * Disabled while storage permission is denied and enabled again on a grant. Its path and
     * summary come from the stored save location.
     */
    private FolderChooser folderChooser;
    /**
     * Set only when the host activity is a RecordScreenActivity. While it is null, audio
     * permission requests and storage retries are skipped.
     */
    private RecordScreenActivity recordActivity;

    @Override
    public final void execute() {
        Log.d("SettingsPreference", "In settings fragment");
        if (getActivity() != null && getActivity() instanceof RecordScreenActivity) {
            RecordScreenActivity recordActivity = (RecordScreenActivity) getActivity();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getStringPreference(String key, String def) {
        return preferences.getString(key, def);
    }

    /**
     * Request code 1000 is the storage result. Codes 1001, 1008 and 1009 are the audio results for
     * choices "1", "2" and "3". Only the first entry of grantResults is read. An empty array
     * leaves the folder chooser as it is for 1000, but counts as a denial for the audio codes.
     */
    @Override
    public final void onArrayResult(int requestCode, int[] grantResults) {
        ListPreference listPreference = null;
        switch (requestCode) {

            // Storage permission.
            case 1000:
                // A denial disables the folder chooser and shows a dialog that back presses and
                // outside taps cannot dismiss. Yes asks the activity to check storage again; no
                // closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.d("SettingsPreference", "Storage permission denied. Requesting again");
                    //Disable preference;
                    folderChooser.setEnabled(false);

                    // If user denies the permission, ask again
                    new AlertDialog.Builder(recordActivity)
                            .setTitle(R.string.alert_permission_denied_title)
                            .setMessage(R.string.alert_permission_denied_message)
                            // Allow user to retry the permission request if needed.
                            .setPositiveButton(android.R.string.yes,
                                    (dialog, which) -> onPermissionRetry(dialog, which))
                            // Otherwise close the screen.
                            .setNegativeButton(android.R.string.no,
                                    (dialog, which) -> onPermissionDenied(dialog, which))
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setCancelable(false)
                            .create()
                            .show();
                    break;
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Enable back.
                    folderChooser.setEnabled(true);
                }
                break;

            // Audio permissions.
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("SettingsPreference", "Record audio permission granted.");
                    listPreference = audioPref;
                    listPreference.setValue("1");
                } else {
                    Log.d("SettingsPreference", "Record audio permission denied");
                    listPreference = audioPref;
                    // A denied or empty result resets the choice to "0". Neither onCreate nor
                    // onSharedPreferenceChanged answers "0" with a new request, so the loop ends
                    // here.
                    listPreference.setValue("0");
                }
                // The summary shows the entry text paired with the stored value, not the raw
                // value.
                listPreference.setSummary(listPreference.getEntry());
                break;
            // Same flow as 1001, for choice "2". The 1009 case below handles "3".
            case 1008:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("SettingsPreference", "Record audio permission granted.");
                    listPreference = audioPref;
                    listPreference.setValue("2");
                } else {
                    Log.d("SettingsPreference", "Record audio permission denied");
                    listPreference = audioPref;
                    listPreference.setValue("0");
                }
                listPreference.setSummary(listPreference.getEntry());
                break;
            case 1009:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("SettingsPreference", "Record audio permission granted.");
                    listPreference = audioPref;
                    listPreference.setValue("3");
                } else {
                    Log.d("SettingsPreference", "Record audio permission denied");
                    listPreference = audioPref;
                    listPreference.setValue("0");
                }
                listPreference.setSummary(listPreference.getEntry());
                break;
            default:
                Log.d("SettingsPreference", "Unknown permission request with request code: " + requestCode);
                break;
        }
    }

    /**
     * Closes the host activity when the user declines to retry the storage permission.
     */
    private void onPermissionDenied(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * Does nothing without a RecordScreenActivity host, so the folder chooser stays disabled.
     */
    private void onPermissionRetry(DialogInterface dialog, int which) {
        if (recordActivity != null) recordActivity.checkStoragePermission();
    }

    /**
     * Reads the stored resolution, defaulting to the current screen width, and shows it with a "P"
     * suffix, e.g. "720" becomes "720P". A stored "1920x1080" is replaced by the width, say
     * "1080". getResolutionValues always includes the width, so the new value is one of the
     * choices.
     */
    private void updateResolutionSummary(ListPreference listPreference) {
        final String SETTING_RESOLUTION = getString(R.string.res_key);
        String settingResolution = getStringPreference(
                SETTING_RESOLUTION,
                getScreenWidth()
        );
        // Values in "widthxheight" form fall back to the screen width.
        if (settingResolution.toLowerCase().contains("x")) {
            settingResolution = getScreenWidth();
            // When this runs from onSharedPreferenceChanged, setValue stores the width and
            // triggers that method once more. The second pass finds no "x" and only sets the
            // summary.
            listPreference.setValue(settingResolution);
        }

        listPreference.setSummary(settingResolution + "P");
    }

    /**
     * Collects every label in resolutionsArray that contains an entry value as a substring, in
     * entry-value order. A value with no matching label, such as an appended screen width, gets
     * the value followed by "P" as its label, and a value matching several labels adds them all.
     * The result lines up with the entry values when each value matches at most one label.
     */
    private CharSequence[] filterResolutions(CharSequence[] resolutionEntryValues) {
        final String TAG = "SettingsPreference";
        final ArrayList<String> resEntries =
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getStringArray(R.array.resolutionsArray)
                        ));

        final ArrayList<String> res = new ArrayList<>();
        for (CharSequence resolutionVal : resolutionEntryValues) {

            Log.d(TAG, "res entries:" + resolutionVal.toString());

            // Example: for values "720" and "1080", a label containing "720" is added for the
            // first value. If no label contains "1080", the size stays equal to matched and
            // "1080P" is added.
            final int matched = res.size();
            for (String entry : resEntries) {
                if (entry.contains(resolutionVal)) {
                    res.add(entry);
                }
            }
            if (res.size() == matched) {
                res.add(resolutionVal + "P");
            }
            Log.d(TAG, "res entries: split " + resolutionVal.toString().split("P")[0] + " val: ");

        }
        Log.d(TAG, "res entries" + res.toString());
        return res.toArray(new String[res.size()]);
    }

    /**
     * Returns the width in pixels as a string. The value follows the current orientation, so in
     * landscape it is the longer side.
     */
    private String getScreenWidth() {
        return String.valueOf(getDisplayMetrics().widthPixels);
    }

    /**
     * getRealMetrics gives the full display size, including areas covered by system bars.
     * getActivity must be non-null, so this only works while the fragment is attached.
     */
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Every string in R.array.resolutionValues must parse as an integer, or parseInt throws.
     */
    private ArrayList<String> getResolutionValues() {
        final int width = getDisplayMetrics().widthPixels;
        final ArrayList<String> allResValues =
                new ArrayList<>(
                        Arrays.asList(
                                getResources().getStringArray(R.array.resolutionValues)
                        ));
        // Leave out some resolutions that will give a higher resolution.
        for (Iterator<String> iterator = allResValues.iterator(); iterator.hasNext(); ) {
            // Removes values wider than the screen. Example: width 1080 with values 480, 720, 1080
            // and 1440 keeps the first three and appends nothing. Width 1200 keeps the same three
            // and appends "1200".
            if (width < Integer.parseInt(iterator.next())) {
                iterator.remove();
            }
        }
        // add current width
        if (!allResValues.contains(String.valueOf(width))) {
            allResValues.add(String.valueOf(width));
        }
        return allResValues;
    }

    /**
     * Order matters here. The preferences must be inflated before findPreference is called, and
     * the preferences field must be set before getStringPreference or updateResolutionSummary
     * runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        if (getActivity() != null && getActivity() instanceof RecordScreenActivity) {

            recordActivity = (RecordScreenActivity) getActivity();
            // Registers this fragment, an ArrayResultListener, as the activity's
            // permissionListener. onArrayResult handles the request codes this fragment asks for.
            recordActivity.permissionListener = this;
        }

        // Value attributes.
        final String SETTING_FPS = getString(R.string.fps_key);
        final String SAVE_LOCATION = getString(R.string.savelocation_key);
        final String SETTING_BITRATE = getString(R.string.bitrate_key);
        final String FILENAME_FORMAT = getString(R.string.filename_key);
        final String ORIENTATION_SETTING = getString(R.string.orientation_key);
        final String AUDIO_SETTING = getString(R.string.audiorec_key);
        final String FILENAME_PREFIX = getString(R.string.fileprefix_key);

        // Default values
        final String SAVE_LOCATION_DEFAULT = new File(
                Environment.getExternalStorageDirectory() +
                        File.separator + "/iOS Control Center/screen recorder/"
        ).getPath();

        preferences = getPreferenceScreen().getSharedPreferences();
        resolutionPref = ((ListPreference) findPreference(getString(R.string.res_key)));
        ListPreference pref_fps = (ListPreference) findPreference(SETTING_FPS);
        ListPreference pref_bit = (ListPreference) findPreference(SETTING_BITRATE);
        audioPref = (ListPreference) findPreference(AUDIO_SETTING);
        ListPreference pref_filename_format = (ListPreference) findPreference(FILENAME_FORMAT);
        EditTextPreference pref_filename_prefix = (EditTextPreference) findPreference(FILENAME_PREFIX);
        folderChooser = (FolderChooser) findPreference(SAVE_LOCATION);

        // Uses the stored folder, or the default path under external storage when none is saved.
        folderChooser.setPath(
                getStringPreference(SAVE_LOCATION, SAVE_LOCATION_DEFAULT)
        );

        // Orientation summary
        ListPreference orientation = (ListPreference) findPreference(ORIENTATION_SETTING);
        orientation.setSummary(orientation.getEntry());

        // Resolution summary and choices
        updateResolutionSummary(resolutionPref);

        // Entries and values come from the same list, so labels and values line up position for
        // position when each value matches at most one label. The summary above has already run,
        // and its fallback to the width is one of these values.
        final ArrayList<String> allResValues = getResolutionValues();
        final CharSequence[] entryValues
                = allResValues.toArray(new String[allResValues.size()]);

        resolutionPref.setEntries(filterResolutions(entryValues));
        resolutionPref.setEntryValues(entryValues);

        // Init summaries
        pref_fps.setSummary(getStringPreference(SETTING_FPS, "30"));
        // Shown in units of 1,048,576 bits per second, so the default 7130317 gives 6.8 Mbps. A
        // stored value that is not an integer makes parseInt throw.
        pref_bit.setSummary(
                (Integer.parseInt(
                        getStringPreference(SETTING_BITRATE, "7130317")
                ) / (1024f * 1024)) + " Mbps");
        folderChooser.setSummary(getStringPreference(SAVE_LOCATION, SAVE_LOCATION_DEFAULT));
        // getFileName shows the prefix joined to the date pattern. With the defaults this is
        // recording_yyyyMMdd_hhmmss.
        pref_filename_format.setSummary(getFileName());
        pref_filename_prefix.setSummary(getStringPreference(FILENAME_PREFIX, "recording"));

        // Request the audio permission for the chosen audio setting
        switch (audioPref.getValue()) {
            case "1":
                requestAudioPermission(1001);
                break;
            case "2":
                requestAudioPermission(1008);
                break;
            case "3":
                requestAudioPermission(1009);
                break;
        }
        audioPref.setSummary(audioPref.getEntry());

        FolderChooser.attachFragment(this);
    }

    /**
     * With no RecordScreenActivity host nothing is requested, so no result arrives and the audio
     * choice keeps its stored value.
     */
    private void requestAudioPermission(int code) {
        if (recordActivity != null) {
            recordActivity.requestAudioPermission(code);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
    }

    /**
     * The listener is registered only between onResume and onPause. Values changed inside
     * onCreate, such as a resolution reset to the width, therefore do not reach
     * onSharedPreferenceChanged.
     */
    @Override
    public final void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Picks the changed setting by its title resource, so each handled preference needs the
     * expected title in R.xml.settings. Keys with no preference on this screen are ignored.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        if (pref == null) {
            return;
        }
        // Set summary for the changed setting
        switch (pref.getTitleRes()) {
            case R.string.preference_bit_title:
                final float megaBitRate = Integer.parseInt
                        (getStringPreference(getString(R.string.bitrate_key), "7130317"))
                        / (1024f * 1024);
                pref.setSummary(megaBitRate + " Mbps");
                // Example: a stored 15000000 gives about 14.3, which is above 12, so the warning
                // shows. The default 6.8 does not trigger it.
                if (megaBitRate > 12) {
                    Toast.makeText
                            (getActivity(), R.string.toast_message_bitrate_high_warning, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.string.preference_fps_title:
                pref.setSummary(String.valueOf(getStringPreference(
                        getString(R.string.fps_key), "30")
                ));
                break;

            case R.string.preference_filename_format_title:
                pref.setSummary(getFileName());
                break;

            case R.string.preference_resolution_title:
                updateResolutionSummary((ListPreference) pref);
                break;

            case R.string.preference_filename_prefix_title:
                // The filename format summary is refreshed too, because getFileName combines the
                // prefix with the format.
                EditTextPreference etp = (EditTextPreference) pref;
                etp.setSummary(etp.getText());
                // Change the summary of the filename filter too
                ListPreference pref_filename_format =
                        (ListPreference) findPreference(getString(R.string.filename_key));
                pref_filename_format.setSummary(getFileName());
                break;

            case R.string.preference_orientation_title:
                ListPreference listPreference = (ListPreference) pref;
                listPreference.setSummary(
                        listPreference.getEntry()
                );
                break;

            case R.string.preference_audio_record_title:
                // "1", "2" and "3" request the permission under 1001, 1008 and 1009. Every other
                // choice is reset to "0". That setValue persists a change and calls this method
                // again once. The second pass finds "0" already set, so no further change follows.
                final String choice = audioPref.getValue();
                switch (choice) {
                    case "1":
                        requestAudioPermission(1001);
                        break;
                    case "2":
                        requestAudioPermission(1008);
                        break;
                    case "3":
                        requestAudioPermission(1009);
                        break;
                    default:
                        audioPref.setValue("0");
                        break;
                }
                pref.setSummary(((ListPreference) pref).getEntry());
                break;
        }
    }


    /**
     * Returns the stored prefix and the date pattern joined by an underscore, not a formatted
     * date. The defaults give recording_yyyyMMdd_hhmmss.
     */
    private String getFileName() {
        String format = preferences.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss");
        String prefix = preferences.getString(getString(R.string.fileprefix_key), "recording");
        return prefix + "_" + format;
    }
}
