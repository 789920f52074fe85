/*
 * Shows and edits the actions bound to eight touch gestures, the lock method, a screenshot-mute
 * switch and a device-admin switch, all kept through PrefUtils. onCreate inflates the preference
 * XML and registers this fragment as listener on each item, and onResume reloads every gesture
 * summary from storage. A gesture pick in onPreferenceChange takes one of three paths. Values from
 * rangeStartValue to rangeEndValue, and openAppValue, need the pro version; openAppValue also
 * opens the app chooser. Any other value needs the storage permission, and when that is missing
 * the pick waits in pendingPermissionAction and pendingPermissionValue until
 * onRequestPermissionsResult stores it. The lock method and device admin go through outside
 * screens whose results come back in onActivityResult.
 */
package com.selsalor.tools.controlcenterOS.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.ActivityChooseAppDefault;
import com.selsalor.tools.controlcenterOS.activity.LockActivity;
import com.selsalor.tools.controlcenterOS.activity.SettingsActivity;
import com.selsalor.tools.controlcenterOS.model.AppEntry;
import com.selsalor.tools.controlcenterOS.utils.PrefUtils;
import com.selsalor.tools.controlcenterOS.utils.SettingsController;

import java.util.ArrayList;

/**
 * Acts as both the click and the change listener for its own preferences; onCreate registers it on
 * each one, and both callbacks tell the items apart by reference against the fields below.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * The single permission that hasMissingPermissions checks before storing a gesture action
     * outside the pro range and openAppValue.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code for LockActivity; onActivityResult matches it to refresh the device-admin
     * switch once that screen returns.
     */
    static int lockRequestCode = 9678;
    /**
     * List value that stores the gesture and then opens ActivityChooseAppDefault; the update
     * methods show the chosen app's name for this value instead of the plain list entry.
     */
    public static int openAppValue = 16;
    /**
     * Inclusive bounds of the pro-only action values: 17 through 20, which is four values, are
     * refused with a toast unless PrefUtils.isProVersion is true.
     */
    public static int rangeStartValue = 17;
    public static int rangeEndValue = 20;
    /**
     * Built in onCreate and given update() after every change that onPreferenceChange handles,
     * including refused and pending ones.
     */
    private SettingsController settingsController;
    /**
     * Extra name under which openAppChooser passes the gesture's app key to
     * ActivityChooseAppDefault; set in the constructor.
     */
    private String chooseAppExtraKey;
    /**
     * Host activity, cast in onAttach; it is the context for most PrefUtils calls, and a host of
     * any other type makes the cast throw ClassCastException.
     */
    private SettingsActivity settingsActivity;
    /**
     * Gesture lists, each looked up in onCreate by its XML key; the matching update method sets
     * their value and summary from the stored action index.
     */
    private ListPreference clickPref;
    private ListPreference doubleClickPref;
    private ListPreference longClickPref;
    private ListPreference swipeUpPref;
    private ListPreference swipeUpFarPref;
    private ListPreference swipeLeftPref;
    private ListPreference swipeRightPref;
    private ListPreference swipeDownPref;
    /**
     * Uses listValuesOff and listEntriesOff rather than the gesture arrays, indexed by
     * PrefUtils.getLockMethod.
     */
    private ListPreference lockMethodPref;
    private SwitchPreference screenShotMutePref;
    private SwitchPreference deviceAdminPref;
    /**
     * Gesture index of the pick waiting on the storage permission: 0 click, 1 long click, 2 double
     * click, 3 swipe up, 4 swipe up far, 5 left, 6 right, 7 down, matching the switch in
     * onRequestPermissionsResult.
     */
    private int pendingPermissionAction = 0;
    /**
     * Action code the user picked for that gesture, stored once the permission is granted.
     */
    private int pendingPermissionValue = 4;
    /**
     * Rebuilt by each hasMissingPermissions call and then read by requestStoragePermission, so the
     * check has to run before the request.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();

    /**
     * Only sets the extra key; preferences and listeners are bound later, in onCreate.
     */
    public SettingsFragment() {
        chooseAppExtraKey = "choose_app_default";
    }

    /**
     * Starts the chooser without waiting for a result, so the gesture's summary picks up the
     * chosen app only when onResume runs the update methods again on return.
     */
    private void openAppChooser(String preKey) {
        Intent intent = new Intent(settingsActivity, ActivityChooseAppDefault.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(chooseAppExtraKey, preKey);
        startActivity(intent);
    }

    /**
     * Collects the storage permissions that are not granted yet.
     *
     * @return true if at least one permission is missing
     */
    private boolean hasMissingPermissions() {
        // Cleared first so that permissions granted since the last call do not stay in the list.
        missingPermissions.clear();
        for (String permission : storagePermissions) {
            if (ContextCompat.checkSelfPermission(settingsActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return !missingPermissions.isEmpty();
    }

    // Requests the missing permissions; runtime permissions exist only from Android M on.
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is the only one onRequestPermissionsResult acts on; the array is
            // sized from the list that hasMissingPermissions has just filled.
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                    1);
        }
    }

    /**
     * The stored action is used as an index into both listValues and listEntries, so those arrays
     * must line up and be longer than any stored action; for example a stored 3 sets the value to
     * listValues[3] and the summary to listEntries[3].
     */
    private void updateSwipeLeftPref() {
        int currentPref = PrefUtils.getSwipeLeftAction(settingsActivity);
        swipeLeftPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[currentPref]);
        swipeLeftPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[currentPref]);

        // For openAppValue the plain entry is replaced: by the open label plus the first saved
        // app's name, or by the open_app_require prompt when no app is saved yet.
        if (currentPref == openAppValue) {
            // Only the first saved entry under this gesture's app key is shown; any further
            // entries are ignored here.
            final ArrayList<AppEntry> _list = PrefUtils.getSavedApps(settingsActivity, "-_-", "com.selsalor.tools.controlcenterOS.SWIPE_LEFT_APP");
            if (_list.size() > 0) {
                swipeLeftPref.setSummary(settingsActivity.getString(R.string.open) + " " + _list.get(0).appName);
            } else {
                swipeLeftPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps as the swipe-left refresh, reading getSwipeRightAction and the swipe-right app
     * key.
     */
    private void updateSwipeRightPref() {
        int currentPref = PrefUtils.getSwipeRightAction(settingsActivity);
        swipeRightPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[currentPref]);
        swipeRightPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[currentPref]);

        if (currentPref == openAppValue) {
            final ArrayList<AppEntry> _list = PrefUtils.getSavedApps(settingsActivity, "-_-", "com.selsalor.tools.controlcenterOS.SWIPE_RIGHT_APP");
            if (_list.size() > 0) {
                swipeRightPref.setSummary(settingsActivity.getString(R.string.open) + " " + _list.get(0).appName);
            } else {
                swipeRightPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps for the far swipe up, using getSwipeUpFarAction and its own app key, so each
     * gesture keeps a separate chosen app.
     */
    private void updateSwipeUpFarPref() {
        int currentPref = PrefUtils.getSwipeUpFarAction(settingsActivity);
        swipeUpFarPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[currentPref]);
        swipeUpFarPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[currentPref]);

        if (currentPref == openAppValue) {
            final ArrayList<AppEntry> _list = PrefUtils.getSavedApps(settingsActivity, "-_-", "com.selsalor.tools.controlcenterOS.SWIPE_UP_FAR_APP");
            if (_list.size() > 0) {
                swipeUpFarPref.setSummary(settingsActivity.getString(R.string.open) + " " + _list.get(0).appName);
            } else {
                swipeUpFarPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps for the short swipe up, reading getSwipeUpAction and the swipe-up app key.
     */
    private void updateSwipeUpPref() {
        int currentPref = PrefUtils.getSwipeUpAction(settingsActivity);
        swipeUpPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[currentPref]);
        swipeUpPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[currentPref]);

        if (currentPref == openAppValue) {
            final ArrayList<AppEntry> _list = PrefUtils.getSavedApps(settingsActivity, "-_-", "com.selsalor.tools.controlcenterOS.SWIPE_UP_APP");
            if (_list.size() > 0) {
                swipeUpPref.setSummary(settingsActivity.getString(R.string.open) + " " + _list.get(0).appName);
            } else {
                swipeUpPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps for swipe down, reading getSwipeDownAction and the swipe-down app key.
     */
    private void updateSwipeDownPref() {
        int currentPref = PrefUtils.getSwipeDownAction(settingsActivity);
        swipeDownPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[currentPref]);
        swipeDownPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[currentPref]);

        if (currentPref == openAppValue) {
            final ArrayList<AppEntry> _list = PrefUtils.getSavedApps(settingsActivity, "-_-", "com.selsalor.tools.controlcenterOS.SWIPE_DOWN_APP");
            if (_list.size() > 0) {
                swipeDownPref.setSummary(settingsActivity.getString(R.string.open) + " " + _list.get(0).appName);
            } else {
                swipeDownPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps for a single tap, reading getClickAction and the app key that onPreferenceChange
     * passes to the chooser for clickPref.
     */
    private void updateClickPref() {
        int currentPref = PrefUtils.getClickAction(settingsActivity);
        clickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[currentPref]);
        clickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[currentPref]);

        if (currentPref == openAppValue) {
            final ArrayList<AppEntry> _list = PrefUtils.getSavedApps(settingsActivity, "-_-", "com.selsalor.tools.controlcenterOS.TOUCH_APP");
            if (_list.size() > 0) {
                clickPref.setSummary(settingsActivity.getString(R.string.open) + " " + _list.get(0).appName);
            } else {
                clickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps for a double tap, reading getDoubleClickAction and the double-touch app key.
     */
    private void updateDoubleClickPref() {
        int currentPref = PrefUtils.getDoubleClickAction(settingsActivity);
        doubleClickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[currentPref]);
        doubleClickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[currentPref]);

        if (currentPref == openAppValue) {
            final ArrayList<AppEntry> _list = PrefUtils.getSavedApps(settingsActivity, "-_-", "com.selsalor.tools.controlcenterOS.DOUBLE_TOUCH_APP");
            if (_list.size() > 0) {
                doubleClickPref.setSummary(settingsActivity.getString(R.string.open) + " " + _list.get(0).appName);
            } else {
                doubleClickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Same steps for a long press, reading getLongClickAction and the long-touch app key.
     */
    private void updateLongClickPref() {
        int currentPref = PrefUtils.getLongClickAction(settingsActivity);
        longClickPref.setValue(settingsActivity.getResources().getStringArray(R.array.listValues)[currentPref]);
        longClickPref.setSummary(settingsActivity.getResources().getStringArray(R.array.listEntries)[currentPref]);

        if (currentPref == openAppValue) {
            final ArrayList<AppEntry> _list = PrefUtils.getSavedApps(settingsActivity, "-_-", "com.selsalor.tools.controlcenterOS.LONG_TOUCH_APP");
            if (_list.size() > 0) {
                longClickPref.setSummary(settingsActivity.getString(R.string.open) + " " + _list.get(0).appName);
            } else {
                longClickPref.setSummary(settingsActivity.getString(R.string.open_app_require));
            }
        }
    }

    /**
     * Sets the switch from the actual admin state rather than from the user's toggle; it runs on
     * resume, after LockActivity returns and whenever the admin dialog closes.
     */
    public final void updateDeviceAdminCheck() {
        if (PrefUtils.isDeviceAdminActive(settingsActivity)) {
            deviceAdminPref.setChecked(true);
        } else {
            deviceAdminPref.setChecked(false);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5000) {

            // The permission is checked again after the settings screen closes: granted stores
            // lock method 0, the one the user picked; still denied stores 1, so a method that
            // needs no system-settings access is kept.
            if (PrefUtils.canWriteSettings(getActivity())) {
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.LOCK_METHOD2", 0);
            } else {
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.LOCK_METHOD2", 1);
            }
            // Value and summary come from storage again, so the list shows whichever method was
            // actually saved.
            lockMethodPref.setValue(getActivity().getResources().getStringArray(R.array.listValuesOff)[(PrefUtils.getLockMethod(settingsActivity))]);
            lockMethodPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesOff)[(PrefUtils.getLockMethod(settingsActivity))]);
        }
        // LockActivity's outcome is read back from the device-admin state, not from the result
        // intent.
        if (requestCode == lockRequestCode) {
            updateDeviceAdminCheck();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.settingsActivity = (SettingsActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.settingsActivity = (SettingsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_fragment);

        // Each gesture list gets both listeners: clicks go to onPreferenceClick, and picks go to
        // onPreferenceChange, which stores them.
        clickPref = (ListPreference) findPreference("click");
        clickPref.setOnPreferenceClickListener(this);
        clickPref.setOnPreferenceChangeListener(this);

        longClickPref = (ListPreference) findPreference("long_click");
        longClickPref.setOnPreferenceClickListener(this);
        longClickPref.setOnPreferenceChangeListener(this);

        doubleClickPref = (ListPreference) findPreference("double_click");
        doubleClickPref.setOnPreferenceClickListener(this);
        doubleClickPref.setOnPreferenceChangeListener(this);

        swipeUpPref = (ListPreference) findPreference("swipe_up");
        swipeUpPref.setOnPreferenceClickListener(this);
        swipeUpPref.setOnPreferenceChangeListener(this);

        swipeUpFarPref = (ListPreference) findPreference("swipe_up_far");
        swipeUpFarPref.setOnPreferenceClickListener(this);
        swipeUpFarPref.setOnPreferenceChangeListener(this);

        swipeLeftPref = (ListPreference) findPreference("swipe_left");
        swipeLeftPref.setOnPreferenceClickListener(this);
        swipeLeftPref.setOnPreferenceChangeListener(this);

        swipeRightPref = (ListPreference) findPreference("swipe_right");
        swipeRightPref.setOnPreferenceClickListener(this);
        swipeRightPref.setOnPreferenceChangeListener(this);

        swipeDownPref = (ListPreference) findPreference("swipe_down");
        swipeDownPref.setOnPreferenceClickListener(this);
        swipeDownPref.setOnPreferenceChangeListener(this);

        lockMethodPref = (ListPreference) findPreference("lock_method");
        lockMethodPref.setOnPreferenceClickListener(this);
        lockMethodPref.setOnPreferenceChangeListener(this);

        // The two switches get only a click listener; onPreferenceClick flips the stored state
        // itself instead of reacting to a value change.
        screenShotMutePref = (SwitchPreference) findPreference("screen_shot_mute");
        screenShotMutePref.setOnPreferenceClickListener(this);

        deviceAdminPref = (SwitchPreference) findPreference("start_device_admin");
        deviceAdminPref.setOnPreferenceClickListener(this);

        // Built after onAttach has set settingsActivity, which it takes as its context.
        settingsController = new SettingsController(settingsActivity);
        settingsController.init();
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
        // With no application context nothing is stored and the pick is refused.
        Context appContext = getActivity().getApplicationContext();
        if (appContext != null) {
            int newValueInt = Integer.parseInt(newValue.toString());
            if (preference == lockMethodPref) {
                // Any nonzero method is stored at once; only method 0 depends on write access to
                // system settings.
                if (newValueInt != 0) {
                    PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.LOCK_METHOD2", newValueInt);
                } else {
                    // Lock method 0 needs write access to system settings; ask for it when missing
                    if (PrefUtils.canWriteSettings(appContext)) {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.LOCK_METHOD2", newValueInt);
                    } else {
                        // Opens the system write-settings page for this package; the result comes
                        // back as 5000 in onActivityResult, and until then the stored method stays
                        // unchanged.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        startActivityForResult(intent, 5000);
                    }
                }
                // Reloaded from storage, so while the settings page is open the list still shows
                // the previous method.
                lockMethodPref.setValue(getActivity().getResources().getStringArray(R.array.listValuesOff)[(PrefUtils.getLockMethod(appContext))]);
                lockMethodPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntriesOff)[(PrefUtils.getLockMethod(appContext))]);
            } else if (preference == clickPref) {
                // Example: picking 18 on the tap list falls in 17 to 20, so it is stored under
                // TOUCH2 only for pro users; otherwise a toast shows and nothing changes.
                if (rangeStartValue <= newValueInt && newValueInt <= rangeEndValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.TOUCH2", newValueInt);
                        updateClickPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (newValueInt == openAppValue) {
                    // Example: picking 16 stores the action, then opens the chooser with the tap
                    // app key; the refresh that follows shows open_app_require until an app is
                    // saved.
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.TOUCH2", newValueInt);
                        openAppChooser("com.selsalor.tools.controlcenterOS.TOUCH_APP");
                        updateClickPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other value, e.g. 3, needs the storage permission; if it is missing,
                    // index 0 and the value wait for onRequestPermissionsResult instead of being
                    // stored now.
                    if (hasMissingPermissions()) {
                        pendingPermissionAction = 0;
                        pendingPermissionValue = newValueInt;
                        requestStoragePermission();
                    } else {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.TOUCH2", newValueInt);
                        updateClickPref();
                    }
                }
            } else if (preference == longClickPref) {
                // Long press uses the same three-way split as a tap, with LONG_TOUCH2 as its
                // storage key and the long-touch app key for the chooser.
                if (rangeStartValue <= newValueInt && newValueInt <= rangeEndValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.LONG_TOUCH2", newValueInt);
                        updateLongClickPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (newValueInt == openAppValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.LONG_TOUCH2", newValueInt);
                        openAppChooser("com.selsalor.tools.controlcenterOS.LONG_TOUCH_APP");
                        updateLongClickPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        // Index 1 selects the long-press case when the permission result arrives.
                        pendingPermissionAction = 1;
                        pendingPermissionValue = newValueInt;
                        requestStoragePermission();
                    } else {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.LONG_TOUCH2", newValueInt);
                        updateLongClickPref();
                    }
                }
            } else if (preference == doubleClickPref) {
                // Double tap follows the same split, storing under DOUBLE_TOUCH2.
                if (rangeStartValue <= newValueInt && newValueInt <= rangeEndValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.DOUBLE_TOUCH2", newValueInt);
                        updateDoubleClickPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (newValueInt == openAppValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.DOUBLE_TOUCH2", newValueInt);
                        openAppChooser("com.selsalor.tools.controlcenterOS.DOUBLE_TOUCH_APP");
                        updateDoubleClickPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        // Index 2 selects the double-tap case in onRequestPermissionsResult.
                        pendingPermissionAction = 2;
                        pendingPermissionValue = newValueInt;
                        requestStoragePermission();
                    } else {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.DOUBLE_TOUCH2", newValueInt);
                        updateDoubleClickPref();
                    }
                }
            } else if (preference == swipeUpPref) {
                // Swipe up follows the same split, storing under SWIPE_UP2.
                if (rangeStartValue <= newValueInt && newValueInt <= rangeEndValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_UP2", newValueInt);
                        updateSwipeUpPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (newValueInt == openAppValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_UP2", newValueInt);
                        openAppChooser("com.selsalor.tools.controlcenterOS.SWIPE_UP_APP");
                        updateSwipeUpPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        // Index 3 selects the swipe-up case in onRequestPermissionsResult.
                        pendingPermissionAction = 3;
                        pendingPermissionValue = newValueInt;
                        requestStoragePermission();
                    } else {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.SWIPE_UP2", newValueInt);
                        updateSwipeUpPref();
                    }
                }
            } else if (preference == swipeUpFarPref) {
                // The far swipe up follows the same split, storing under SWIPE_UP_FAR2 and passing
                // its own app key to the chooser.
                if (rangeStartValue <= newValueInt && newValueInt <= rangeEndValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_UP_FAR2", newValueInt);
                        updateSwipeUpFarPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (newValueInt == openAppValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_UP_FAR2", newValueInt);
                        openAppChooser("com.selsalor.tools.controlcenterOS.SWIPE_UP_FAR_APP");
                        updateSwipeUpFarPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        // Index 4 selects the far-swipe-up case in onRequestPermissionsResult.
                        pendingPermissionAction = 4;
                        pendingPermissionValue = newValueInt;
                        requestStoragePermission();
                    } else {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.SWIPE_UP_FAR2", newValueInt);
                        updateSwipeUpFarPref();
                    }
                }
            } else if (preference == swipeLeftPref) {
                // Swipe left follows the same split, storing under SWIPE_LEFT.
                if (rangeStartValue <= newValueInt && newValueInt <= rangeEndValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_LEFT", newValueInt);
                        updateSwipeLeftPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (newValueInt == openAppValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_LEFT", newValueInt);
                        openAppChooser("com.selsalor.tools.controlcenterOS.SWIPE_LEFT_APP");
                        updateSwipeLeftPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        // Index 5 selects the swipe-left case in onRequestPermissionsResult.
                        pendingPermissionAction = 5;
                        pendingPermissionValue = newValueInt;
                        requestStoragePermission();
                    } else {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.SWIPE_LEFT", newValueInt);
                        updateSwipeLeftPref();
                    }
                }
            } else if (preference == swipeRightPref) {
                // Swipe right follows the same split, storing under SWIPE_RIGHT.
                if (rangeStartValue <= newValueInt && newValueInt <= rangeEndValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_RIGHT", newValueInt);
                        updateSwipeRightPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (newValueInt == openAppValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_RIGHT", newValueInt);
                        openAppChooser("com.selsalor.tools.controlcenterOS.SWIPE_RIGHT_APP");
                        updateSwipeRightPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        // Index 6 selects the swipe-right case in onRequestPermissionsResult.
                        pendingPermissionAction = 6;
                        pendingPermissionValue = newValueInt;
                        requestStoragePermission();
                    } else {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.SWIPE_RIGHT", newValueInt);
                        updateSwipeRightPref();
                    }
                }
            } else if (preference == swipeDownPref) {
                // Swipe down follows the same split, storing under SWIPE_DOWN.
                if (rangeStartValue <= newValueInt && newValueInt <= rangeEndValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_DOWN", newValueInt);
                        updateSwipeDownPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else if (newValueInt == openAppValue) {
                    if (PrefUtils.isProVersion(appContext)) {
                        PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_DOWN", newValueInt);
                        openAppChooser("com.selsalor.tools.controlcenterOS.SWIPE_DOWN_APP");
                        updateSwipeDownPref();
                    } else {
                        Toast.makeText(appContext, getString(R.string.update_pro), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (hasMissingPermissions()) {
                        // Index 7 selects the swipe-down case; only the latest waiting pick is
                        // kept, so a second pick before the result replaces the first.
                        pendingPermissionAction = 7;
                        pendingPermissionValue = newValueInt;
                        requestStoragePermission();
                    } else {
                        PrefUtils.putInt(appContext, "com.selsalor.tools.controlcenterOS.SWIPE_DOWN", newValueInt);
                        updateSwipeDownPref();
                    }
                }
            }
            // Runs after every handled branch, whether the pick was stored, refused or left
            // waiting.
            settingsController.update();
            // False keeps the picked value out of the list: each branch above has already shown
            // the stored value, and a refused or pending pick keeps the previous one.
            return false;
        } else {
            // Without an application context the list keeps its previous value.
            return false;
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (this.settingsActivity != null) {
            if (this.screenShotMutePref == preference) {
                // The stored flag flips from its current stored value, 1 to 0 or 0 to 1, and not
                // from the switch's checked state.
                if (PrefUtils.isScreenShotMuteOn((Context) this.settingsActivity)) {
                    PrefUtils.putInt(this.settingsActivity, PrefUtils.KEY_SCREEN_SHOT_MUTE, 0);
                } else {
                    PrefUtils.putInt(this.settingsActivity, PrefUtils.KEY_SCREEN_SHOT_MUTE, 1);
                }
            } else if (preference == this.deviceAdminPref) {
                // An active admin is removed at once; otherwise a dialog explains the request
                // before LockActivity is opened.
                if (PrefUtils.isDeviceAdminActive(this.settingsActivity)) {
                    PrefUtils.removeDeviceAdmin(this.settingsActivity);
                } else {
                    final SettingsActivity activity = this.settingsActivity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
                    builder.setTitle(this.getString(R.string.request_device_admin_permisson));
                    builder.setMessage(this.getString(R.string.request_device_admin_permisson_content));
                    // The null listeners are placeholders; onShow replaces both with custom click
                    // handlers.
                    builder.setPositiveButton(this.getString(R.string.go_to_setting), null);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    final AlertDialog dialog = builder.create();
                    // Dialog buttons exist only once the dialog is shown, so their listeners are
                    // attached in onShow.
                    // Custom click listeners keep the dialog open until di.dismiss is called.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public final void onShow(final DialogInterface di) {
                            // getButton returns the buttons only after show, which is why this
                            // runs in onShow.
                            final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            final Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(final View view) {
                                    // The dialog is closed before LockActivity starts; its result
                                    // arrives in onActivityResult under lockRequestCode.
                                    di.dismiss();
                                    final Intent intent = new Intent(activity, LockActivity.class);
                                    startActivityForResult(intent, lockRequestCode);
                                }
                            });
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(final View view) {
                                    // Cancel resets the switch to the real admin state, undoing
                                    // the toggle the click made.
                                    updateDeviceAdminCheck();
                                    di.dismiss();
                                }
                            });
                        }
                    });
                    // The dismiss listener is added right after show, and it also covers closing
                    // by back press or an outside tap, resetting the switch unless admin became
                    // active.
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(final DialogInterface di) {
                            updateDeviceAdminCheck();
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Acts only on request code 1 and checks the permission again instead of reading
        // grantResults; if it is still missing, the waiting pick is dropped and never stored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }

        if (hasMissingPermissions()) {
            return;
        }
        // pendingPermissionAction is the gesture index set in onPreferenceChange. Each case stores
        // the action picked for that gesture, then reloads the list value and summary from storage.
        switch (pendingPermissionAction) {
            case 0: {
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.TOUCH2", pendingPermissionValue);
                // Reads the value back through the getter after storing, so the list shows what
                // was saved; waiting picks never fall in the pro range or equal openAppValue,
                // because those branches never wait.
                clickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[(PrefUtils.getClickAction(settingsActivity))]);
                clickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[(PrefUtils.getClickAction(settingsActivity))]);
                break;
            }
            case 1: {
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.LONG_TOUCH2", pendingPermissionValue);
                longClickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[(PrefUtils.getLongClickAction(settingsActivity))]);
                longClickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[(PrefUtils.getLongClickAction(settingsActivity))]);
                break;
            }
            case 2: {
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.DOUBLE_TOUCH2", pendingPermissionValue);
                doubleClickPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[(PrefUtils.getDoubleClickAction(settingsActivity))]);
                doubleClickPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[(PrefUtils.getDoubleClickAction(settingsActivity))]);
                break;
            }
            case 3: {
                new StringBuilder("current 3= ").append(pendingPermissionAction);
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_UP2", pendingPermissionValue);
                swipeUpPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[(PrefUtils.getSwipeUpAction(settingsActivity))]);
                swipeUpPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[(PrefUtils.getSwipeUpAction(settingsActivity))]);
                break;
            }
            case 4: {
                new StringBuilder("current 4= ").append(pendingPermissionAction);
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_UP_FAR2", pendingPermissionValue);
                swipeUpFarPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[(PrefUtils.getSwipeUpFarAction(settingsActivity))]);
                swipeUpFarPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[(PrefUtils.getSwipeUpFarAction(settingsActivity))]);
                break;
            }
            case 5: {
                new StringBuilder("current 4= ").append(pendingPermissionAction);
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_LEFT", pendingPermissionValue);
                swipeLeftPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[(PrefUtils.getSwipeLeftAction(settingsActivity))]);
                swipeLeftPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[(PrefUtils.getSwipeLeftAction(settingsActivity))]);
                break;
            }
            case 6: {
                new StringBuilder("current 4= ").append(pendingPermissionAction);
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_RIGHT", pendingPermissionValue);
                swipeRightPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[(PrefUtils.getSwipeRightAction(settingsActivity))]);
                swipeRightPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[(PrefUtils.getSwipeRightAction(settingsActivity))]);
                break;
            }
            case 7: {
                new StringBuilder("current 4= ").append(pendingPermissionAction);
                PrefUtils.putInt(settingsActivity, "com.selsalor.tools.controlcenterOS.SWIPE_DOWN", pendingPermissionValue);
                swipeDownPref.setValue(getActivity().getResources().getStringArray(R.array.listValues)[(PrefUtils.getSwipeDownAction(settingsActivity))]);
                swipeDownPref.setSummary(getActivity().getResources().getStringArray(R.array.listEntries)[(PrefUtils.getSwipeDownAction(settingsActivity))]);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads all eight gesture summaries and the admin switch, so choices made in the app
        // chooser or LockActivity show on return.
        super.onResume();
        updateClickPref();
        updateDoubleClickPref();
        updateLongClickPref();
        updateSwipeDownPref();
        updateSwipeUpPref();
        updateSwipeUpFarPref();
        updateSwipeLeftPref();
        updateSwipeRightPref();
        this.updateDeviceAdminCheck();

        // Pro status gates the two side swipes: they are disabled and get the pro_feature suffix
        // in their titles unless pro.
        boolean enable = PrefUtils.isProVersion(this.settingsActivity);
        swipeRightPref.setEnabled(enable);
        swipeLeftPref.setEnabled(enable);

        if (!enable) {
            swipeLeftPref.setTitle(getString(R.string.swipe_left) + " " + getString(R.string.pro_feature));
            swipeRightPref.setTitle(getString(R.string.swipe_right) + " " + getString(R.string.pro_feature));
        } else {
            // For pro users the tap, long-press and double-tap titles are set to their plain
            // strings; the swipe titles are not reset here.
            clickPref.setTitle(getString(R.string.click));
            longClickPref.setTitle(getString(R.string.long_click));
            doubleClickPref.setTitle(getString(R.string.double_click));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // android.R.id.list is the list PreferenceFragment shows its items in; the null check
        // covers layouts without it, and the scroll bar and dividers are hidden.
        ListView scrollView = (ListView) view.findViewById(android.R.id.list);
        if (scrollView != null) {
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setDivider(null);
        }
    }
}
