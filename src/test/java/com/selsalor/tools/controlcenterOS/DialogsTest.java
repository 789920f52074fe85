/*
 * Robolectric tests of three dialogs: LanguageDialogFragment hosted in MainActivity, IosDialog
 * built through IosDialogBuilder, and the RatingDialog that NoneActivity shows once
 * ControlCenterService starts it after repeated panel openings. Settings are read and written
 * through the PlayerSettings from DragHelper. The rating outcome is read back through
 * PreferenceProvider, the same way the service reads it. Started activities come from the
 * application's shadow, and each read removes the intent it returns.
 */
package com.selsalor.tools.controlcenterOS;

import static com.selsalor.tools.controlcenterOS.SettingsScreensTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.compat.*;
import com.selsalor.tools.controlcenterOS.activity.MainActivity;
import com.selsalor.tools.controlcenterOS.activity.NoneActivity;
import com.selsalor.tools.controlcenterOS.dpreference.PreferenceProvider;
import com.selsalor.tools.controlcenterOS.service.ControlCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issues 4 and 8: the dialogs no screen of the app shows (language, iOS alert) and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayerSettings prefs = DragHelper.getPrefs(app);

    @Test
    public void languageDialogChecksSavedPositionAndStoresThePick() {
        // A saved position of 2 must come back as the checked row.
        ControlSettings.setIntSetting(prefs, MusicActions.LOCAL_POSITION_LANGUAGE, 2);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> heard = new ArrayList<>();
        LanguageDialogFragment f = new LanguageDialogFragment();
        // Records the index each click reports, to check that the fragment passes it on.
        f.clickListener = (d, which) -> heard.add(which);
        f.show(host.getFragmentManager(), "language");
        // idle runs the pending fragment transaction, so getDialog returns the dialog that is
        // showing.
        idle();

        AlertDialog d = (AlertDialog) f.getDialog();
        ListView list = d.getListView();
        String[] entries = app.getResources().getStringArray(R.array.language_entries);
        assertEquals(entries.length, list.getAdapter().getCount());
        assertEquals(entries[3], list.getAdapter().getItem(3).toString());
        assertEquals(2, list.getCheckedItemPosition());

        // Clicking row 3 must store that row's text, not its index, under LOCAL_VALUE_LANGUAGE,
        // pass 3 to the listener and close the dialog.
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle();
        assertEquals(entries[3], ControlSettings.getStringSetting(prefs, MusicActions.LOCAL_VALUE_LANGUAGE, "English"));
        assertEquals(List.of(3), heard);
        assertFalse(d.isShowing());

        f.show(host.getFragmentManager(), "language"); // cancel only closes
        idle();
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // getDialog can be null after dismissal, so both null and not showing count as closed.
        assertFalse(f.getDialog() != null && f.getDialog().isShowing());
        // Cancel keeps the pick stored by the earlier click.
        assertEquals(entries[3], ControlSettings.getStringSetting(prefs, MusicActions.LOCAL_VALUE_LANGUAGE, "English"));
    }

    @Test
    public void iosDialogButtonsRunTheirListeners() {
        MainActivity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> heard = new ArrayList<>();
        // A fresh builder and dialog for each button, since a click closes its dialog.
        for (int button : new int[]{R.id.confirm_btn, R.id.cancel_btn}) {
            IosDialog.IosDialogBuilder b = new IosDialog.IosDialogBuilder(caller);
            b.title = "Title";
            b.message = "Message";
            b.confirmText = "OK";
            b.cancelText = "Cancel";
            b.confirmListener = (d, which) -> heard.add(which);
            b.cancelListener = (d, which) -> heard.add(which);
            IosDialog d = b.create();
            d.show();
            assertEquals("Message", ((TextView) d.findViewById(R.id.message)).getText().toString());
            assertEquals("OK", ((TextView) d.findViewById(R.id.confirm_btn)).getText().toString());
            d.findViewById(button).performClick();
            assertFalse(d.isShowing());
        }
        // Confirm reports BUTTON_POSITIVE and cancel reports BUTTON_NEGATIVE, in loop order.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), heard);
    }

    /** RATING_REQUEST as the service reads it before starting NoneActivity again. */
    private boolean rated() {
        // Type 1 returns the boolean as an int; a null cursor or an empty result counts as not
        // rated.
        Cursor c = app.getContentResolver().query(PreferenceProvider.buildUri(prefs.prefsName, "RATING_REQUEST", 1), null, null, null, null);
        return c != null && c.moveToFirst() && c.getInt(c.getColumnIndex("value")) == 1;
    }

    /** The panel opened and closed, as the user does, until the service starts the prompt (or 60 times). */
    private Intent openings(ControlCenterService service) {
        // Sixty rounds bound the loop, so if no prompt appears the method returns null instead of
        // running on.
        for (int i = 0; i < 60; i++) {
            service.showControlPanel();
            service.onControlPanelDismissed(false);
            idle();
            // Reading the next started activity removes it, so each round sees only starts caused
            // by that opening.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    private Dialog prompt(NoneActivity[] out) {
        // A new service for each prompt, so the openings count starts afresh.
        Intent started = openings(Robolectric.buildService(ControlCenterService.class).create().get());
        assertEquals(NoneActivity.class.getName(), started.getComponent().getClassName());
        out[0] = Robolectric.buildActivity(NoneActivity.class, started).setup().get();
        // The latest dialog must be the RatingDialog that NoneActivity showed during setup.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RatingDialog && d.isShowing());
        assertEquals(app.getString(R.string.rating_dialog_title), ((TextView) d.findViewById(R.id.title)).getText().toString());
        return d;
    }

    @Test
    public void ratingPromptLaterKeepsItRateStoresAndOpensStore() {
        NoneActivity[] a = new NoneActivity[1];
        // Later closes NoneActivity but stores nothing and opens no store page.
        prompt(a).findViewById(R.id.cancel_btn).performClick(); // later
        assertTrue(a[0].isFinishing());
        assertFalse(rated());
        assertNull(shadowOf(app).getNextStartedActivity());

        Dialog d = prompt(a); // asked again later; opens at 4.5 stars: rate
        d.findViewById(R.id.confirm_btn).performClick();
        assertTrue(rated());
        Intent store = shadowOf(app).getNextStartedActivity();
        // Rating opens this package's store page through the market scheme and shows the
        // ios_dialog_content toast.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(app.getString(R.string.ios_dialog_content), ShadowToast.getTextOfLatestToast());
        assertTrue(a[0].isFinishing() && !d.isShowing());
        // Once rated, sixty more openings start nothing, so openings returns null.
        assertNull(openings(Robolectric.buildService(ControlCenterService.class).create().get())); // rated: no more prompts
    }

    @Test
    public void lowRatingStoresTheRequestWithoutTheStore() {
        NoneActivity[] a = new NoneActivity[1];
        Dialog d = prompt(a);
        ((RatingBar) d.findViewById(R.id.rating_bar)).setRating(2f);
        d.findViewById(R.id.confirm_btn).performClick();
        assertTrue(rated());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(a[0].isFinishing());
    }
}
