/*
 * Builds the home button settings list, but only when the running app's package name equals
 * PACKAGE_NAME, and makes this fragment the click listener of each preference it finds.
 * onPreferenceClick routes each click to another settings activity, a mail chooser, a store page,
 * a web page or the host's billing helper. Lasting state lives in integer flags read and written
 * through PrefUtils with the host MainActivity kept in hostActivity. onAttach must run before
 * onCreate, and onResume expects onCreate to have loaded the preferences, because
 * refreshHomeButtonSwitch, applyProState and hideDonatePreference use those fields directly.
 */
package com.selsalor.tools.controlcenterOS.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.MainActivity;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.activity.Settings2Activity;
import com.selsalor.tools.controlcenterOS.activity.Settings3Activity;
import com.selsalor.tools.controlcenterOS.activity.SettingsActivity;
import com.selsalor.tools.controlcenterOS.activity.WebviewActivity;
import com.selsalor.tools.controlcenterOS.billing.BillingHelper;
import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

import java.util.ArrayList;

/**
 * Preference screen of the home button settings, and the click and change listener for its own
 * preferences. It must be hosted by a MainActivity, because both onAttach overloads cast the
 * host to that type.
 */
public class HomeButtonFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private PreferenceScreen settingsScreen;
    private PreferenceScreen reviewScreen;
    private PreferenceScreen supportScreen;
    private PreferenceScreen touchSettingsScreen;
    private PreferenceScreen faqScreen;
    private PreferenceCategory mainCategory;
    private MainActivity hostActivity;
    private SwitchPreference homeButtonPref;
    /**
     * onCreate compares this value with the running package name, and the preferences are inflated
     * only on an exact match.
     */
    public static String PACKAGE_NAME = "com.example.tools.controlcenterOS";
    /**
     * onRequestPermissionsResult checks each entry again, and every one not granted is added to
     * deniedPermissions.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Picks the key that receives action 5 once permission is granted: 0 touch, 1 long touch, 2
     * double touch, 3 swipe up; any other value stores nothing.
     */
    private int gestureType = 0;
    /**
     * Emptied at the start of each request-code-1 result, so it holds only the denials from the
     * latest check.
     */
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private PreferenceScreen controlPanelScreen;
    private PreferenceScreen permissionScreen;
    
    private PreferenceScreen removeAdsScreen,donateScreen;
    private PreferenceScreen otherApps1Screen,otherApps2Screen,otherApps3Screen;
    private int reservedState = 0;

    public HomeButtonFragment() {
    }

    //-- refresh the switch of service
    private void refreshHomeButtonSwitch() {
        // The switch follows the stored flag rather than its own checked state, so a flag written
        // elsewhere shows up on the next refresh.
        boolean enabled = PrefUtils.isHomeButtonEnabled(hostActivity);
        homeButtonPref.setChecked(enabled);
    }

    /**
     * Hide the remove-ads preference and mark the title as PRO if already purchased
     */
    public final void applyProState() {
        // Runs on every onResume. Any exception from the title update is swallowed, so the
        // remove-ads entry stays removed even when the action bar cannot be reached.
        boolean purchased = PrefUtils.isPremium(hostActivity);
        if (purchased) {
            mainCategory.removePreference(removeAdsScreen);
            //Update title
            MainActivity mainActivity = (MainActivity) getActivity();
            try {
                mainActivity.getSupportActionBar()
                        .setTitle(mainActivity.getString(R.string.app_name) + " (PRO)");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called from each onResume, so the donate entry disappears on the first resume after the
     * stored donation flag is set.
     */
    public final void hideDonatePreference() {
        boolean donated = PrefUtils.hasDonated(hostActivity);
        if (donated) {
            mainCategory.removePreference(donateScreen);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 5000 is handled here. It stores 0 under the lock method key when the lock
        // permission is now held and 1 when it is not, so a denied request also leaves a value
        // behind.
        if(requestCode == 5000) {
            boolean active = PrefUtils.hasLockPermission(getActivity());
            if(active)
                PrefUtils.putInt(hostActivity, "com.example.tools.controlcenterOS.LOCK_METHOD2",0);
            else
                PrefUtils.putInt(hostActivity, "com.example.tools.controlcenterOS.LOCK_METHOD2", 1);

        }
    }

    /**
     * Older platforms call this overload and newer ones call the Context one, so both set
     * hostActivity. The cast throws ClassCastException for any host that is not a MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (MainActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        hostActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a different package name nothing is inflated, and every preference field stays
        // null.
        if (hostActivity.getApplicationContext().getPackageName().equals(PACKAGE_NAME)) {
            addPreferencesFromResource(R.xml.home_button_fragment);

            // Each key must exist in home_button_fragment with the cast type. A missing key
            // returns null, and the following setOnPreferenceClickListener call then throws
            // NullPointerException.
            homeButtonPref = (SwitchPreference) findPreference("home_button");
            homeButtonPref.setOnPreferenceClickListener(this);

            settingsScreen = (PreferenceScreen) findPreference("settings");
            settingsScreen.setOnPreferenceClickListener(this);

            reviewScreen = (PreferenceScreen) findPreference("review");
            reviewScreen.setOnPreferenceClickListener(this);
            
            supportScreen = (PreferenceScreen) findPreference("support");
            faqScreen = (PreferenceScreen) findPreference("faq");
            // applyProState and hideDonatePreference remove entries from this category, which only
            // works if remove_ads and donate_more are its direct children.
            mainCategory = (PreferenceCategory) findPreference("main_screen");
            supportScreen.setOnPreferenceClickListener(this);
            faqScreen.setOnPreferenceClickListener(this);

            touchSettingsScreen = (PreferenceScreen) findPreference("touch_settings");
            touchSettingsScreen.setOnPreferenceClickListener(this);

            controlPanelScreen = (PreferenceScreen) findPreference("control_panel_settings");
            controlPanelScreen.setOnPreferenceClickListener(this);

            permissionScreen = (PreferenceScreen) findPreference("permission_settings");
            permissionScreen.setOnPreferenceClickListener(this);
            
            removeAdsScreen = (PreferenceScreen) findPreference("remove_ads");
            removeAdsScreen.setOnPreferenceClickListener(this);
            
            donateScreen = (PreferenceScreen) findPreference("donate_more");
            donateScreen.setOnPreferenceClickListener(this);
            
            otherApps1Screen = (PreferenceScreen) findPreference("other_apps_1");
            otherApps1Screen.setOnPreferenceClickListener(this);
            
            otherApps2Screen = (PreferenceScreen) findPreference("other_apps_2");
            otherApps2Screen.setOnPreferenceClickListener(this);
            
        }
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
        // Accepts the new value whenever an application context is available. Returning false
        // would make the preference keep its old value.
        Context context = getActivity().getApplicationContext();
        if (context == null)
            return false;
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false reports the click as unhandled when no host is attached.
        if (hostActivity == null)
            return false;

        // Each branch compares by identity with the fields assigned in onCreate, so a preference
        // that was never assigned matches no branch.
        if (preference == settingsScreen){
            Intent settingsIntent = new Intent(hostActivity,SettingsActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack and closes
            // the activities above it, so repeated taps do not stack duplicates.
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(settingsIntent);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
        else if (preference == homeButtonPref) {
            // Reads the stored flag and writes its inverse: an enabled state writes 0 and a
            // disabled one writes 1. updateHomeButtonService then applies the new value, and the
            // next refreshHomeButtonSwitch reads it back.
            boolean enabled = PrefUtils.isHomeButtonEnabled(hostActivity);

            if (enabled) {//service on
                PrefUtils.putInt(hostActivity, "com.example.tools.controlcenterOS.HOME_BUTTON2", 0);
                PrefUtils.updateHomeButtonService(hostActivity);
            } else {//service off
                PrefUtils.putInt(hostActivity, "com.example.tools.controlcenterOS.HOME_BUTTON2", 1);
                PrefUtils.updateHomeButtonService(hostActivity);
            }
        }else if (preference == supportScreen) {
            // ACTION_SENDTO with a mailto URI limits the choice to mail apps. setData clears a
            // type that was set earlier, so this order leaves the intent carrying only the URI.
            Intent send = new Intent(Intent.ACTION_SENDTO);
            send.setType("text/plain");
            send.setData(Uri.parse("mailto:support@mail.example"));
            send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Report");
            startActivity(Intent
                    .createChooser(send, getString(R.string.app_name) + " Report"));

        } else if (preference == touchSettingsScreen) {
            //Open Settings3Activity
            Intent i = new Intent(hostActivity, Settings3Activity.class);
            // setFlags replaces any flags already on the intent rather than adding to them.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == faqScreen) {
            // WebviewActivity gets the screen title and the name of the HTML file to show through
            // these two bundle extras.
            Intent i = new Intent(hostActivity, WebviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.faq));
            bundle.putString("file_name", "FAQ.html");
            i.putExtras(bundle);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        }else if (preference == reviewScreen) {
            // Opens the store entry for this app's own package name. If no app handles the market
            // URI, the exception is only logged and the click has no visible effect.
            Context context = hostActivity;
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + context.getPackageName()));
            try {
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else if (preference == controlPanelScreen) {
            //Open Settings2Activity
            Intent i = new Intent(hostActivity, Settings2Activity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (preference == permissionScreen) {
            //Open RequestPermissionActivity
            Intent i = new Intent(hostActivity, RequestPermissionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
        else if (preference == removeAdsScreen) {//-- purchase item "ios_control_center_premium"
            // get the activity
            MainActivity mainActivity = (MainActivity) getActivity();

            try {
                // The request code 10001 tells this purchase apart from the donation, and the
                // outcome goes to the host's purchaseFinishedListener. A PurchaseException is
                // swallowed, so a flow that fails to start leaves the screen unchanged.
                mainActivity.billingHelper.launchPurchaseFlow(mainActivity, "ios_control_center_premium", 10001, mainActivity.purchaseFinishedListener, "");
            } catch (BillingHelper.PurchaseException ignored) {
            }
        } else if (preference == donateScreen) {//-- purchase item "ios_control_center_donate"
            // get the activity
            MainActivity mainActivity = (MainActivity) getActivity();

            try {
                // Uses the separate request code 10002, so the shared listener on the host can
                // tell a donation from the premium purchase.
                mainActivity.billingHelper.launchPurchaseFlow(mainActivity, "ios_control_center_donate", 10002, mainActivity.purchaseFinishedListener, "");
            } catch (BillingHelper.PurchaseException ignored) {
            }
        }else if (preference == otherApps1Screen) {
            // Each other-app entry hands a store web address to PrefUtils.openUrl with the host as
            // context.
            PrefUtils.openUrl(hostActivity,"https://play.google.com/store/apps/details?id=com.example.tools.flexibleControlCenter");

        } else if (preference == otherApps2Screen) {
            //Open S8 Navigation
            PrefUtils.openUrl(hostActivity,"https://play.google.com/store/apps/details?id=com.example.tools.s8navigation");

        } else if (preference == otherApps3Screen) {
            //Open S8 Corner
            PrefUtils.openUrl(hostActivity,"https://play.google.com/store/apps/details?id=corners.rounded.s8.RoundedCornersNote8");

        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores the permissions and grantResults arrays and asks ContextCompat for each required
        // permission again. A result is accepted only when all of them are granted.
        if (requestCode == 1) {
            boolean hasPermission = true;
            deniedPermissions.clear();

            for (String permission : REQUIRED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(hostActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    deniedPermissions.add(permission);
                }
            }

            // For example, with storage write granted and gestureType 0, the TOUCH2 key becomes 5
            // and the switch is then re-synced.
            if (hasPermission) {
                // store action 5 for the gesture selected by gestureType
                switch(gestureType) {
                    case 0:
                        PrefUtils.putInt(hostActivity, "com.example.tools.controlcenterOS.TOUCH2", 5);
                        break;
                    case 1:
                        PrefUtils.putInt(hostActivity, "com.example.tools.controlcenterOS.LONG_TOUCH2", 5);
                        break;
                    case 2:
                        PrefUtils.putInt(hostActivity, "com.example.tools.controlcenterOS.DOUBLE_TOUCH2", 5);
                        break;
                    case 3:
                        PrefUtils.putInt(hostActivity, "com.example.tools.controlcenterOS.SWIPE_UP2", 5);
                        break;
                    default:
                        break;
                }
                refreshHomeButtonSwitch();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // One check controls the warning, the switch and the settings entry. If permissions are
        // missing, the warning is shown and both entries are disabled until a later resume finds
        // them granted.
        boolean enabled = PrefUtils.hasRequiredPermissions(hostActivity);

        hostActivity.setPermissionWarningVisible(!enabled);

        // These two fields are null when onCreate skipped inflation, and the checks cover that
        // case.
        if (homeButtonPref != null)
            homeButtonPref.setEnabled(enabled);

        if (settingsScreen != null)
            settingsScreen.setEnabled(enabled);


        hostActivity.setPermissionWarningVisible(!enabled);

        // Re-syncs the switch, the PRO title and the donate entry on each return, for example
        // after the permission screen or a finished purchase.
        refreshHomeButtonSwitch();

        applyProState();

        hideDonatePreference();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looks up the list by android.R.id.list, which a PreferenceFragment view provides. A
        // layout without it is left as it is.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
        }
    }

}
