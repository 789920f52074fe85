/*
 * Drives the settings screens under Robolectric and checks that each tap, pick or seek-bar release
 * is stored in the preferences read through ControlSettings and DragHelper.getPrefs, and that a
 * matching broadcast action is sent. Each test builds a screen, interacts with it, then reads the
 * stored value with a default chosen to differ from the expected one, so a missing write fails the
 * assertion. Apart from the list dialog, which needs the main looper idled before it can be
 * tapped, values are asserted straight after the click or touch, so the screens are expected to
 * write inside those handlers. Broadcasts are checked through the shadow application's record of
 * every intent sent since the test began.
 */
package com.selsalor.tools.controlcenterOS;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.selsalor.tools.controlcenterOS.activity.BackgroundSettingsActivity;
import com.selsalor.tools.controlcenterOS.activity.GestureSettingsActivity;
import com.selsalor.tools.controlcenterOS.activity.SelectImageSDActivity;
import com.selsalor.tools.controlcenterOS.activity.WaitingSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 4: the screens that write the settings the overlay reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The application object Robolectric provides for the test; preferences and recorded
     * broadcasts are read through it, so they are seen whichever activity wrote them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the paused main looper, such as showing a dialog that a click has
     * just requested.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the stored int or the given default when the key is absent; each caller passes a
     * default unlike the expected value, e.g. WAITING_WIDTH with default 40 against an expected
     * 100.
     */
    private int setting(String key, int def) {
        return ControlSettings.getIntSetting(DragHelper.getPrefs(app), key, def);
    }

    /**
     * Collects the action of every broadcast recorded so far, in send order and with repeats kept;
     * callers only test membership, so order does not matter.
     */
    private List<String> sent() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    /** Drags the seek bar inside an IndicatorSeekBar to the given fraction and lets go. */
    static void drag(View indicator, float fraction) {
        // Assumes the indicator is a ViewGroup whose first child is the SeekBar; any other layout
        // makes this cast throw.
        SeekBar bar = (SeekBar) ((ViewGroup) indicator).getChildAt(0);
        // The track is the bar's width minus both paddings, so fraction 0 lands on its left end
        // and 1 on its right end; e.g. width 300 with 20 px padding each side gives a 260 px track
        // and fraction 1 gives x = 280.
        float left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
        float x = left + fraction * width, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The press starts at the middle of the track and then moves, so a drag to either end
        // changes the progress before the release that the screens store on.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + width / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // The release at the target point ends tracking; the tests read the stored value right
        // after this event.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Checks that a gesture row shows its stored action's label, stores the index of the item
     * picked in its dialog, updates its label and broadcasts GESTURE_ACTION_UPDATE.
     */
    @Test
    public void gestureRowStoresPickedActionShowsItAndTellsTheService() {
        GestureSettingsActivity a = Robolectric.setupActivity(GestureSettingsActivity.class);
        String[] actions = a.getResources().getStringArray(R.array.action_value);
        // Before any pick, row 1 is expected to show the entry at index 1 of the action_value
        // array.
        assertEquals(actions[1], ((TextView) a.findViewById(R.id.tv_gesture_1)).getText().toString());

        a.findViewById(R.id.gesture_3).performClick();
        idle();
        // Picks the fifth list item, so both the stored value and the label index are 4.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        idle();

        // Row 3 is expected to store under the GESTURE_DOUBLE_CLICK key.
        assertEquals(4, setting("GESTURE_DOUBLE_CLICK", 0));
        assertEquals(actions[4], ((TextView) a.findViewById(R.id.tv_gesture_3)).getText().toString());
        assertTrue(sent().contains("GESTURE_ACTION_UPDATE"));
    }

    /**
     * Checks each handle setting on the waiting screen against its stored key and update
     * broadcast.
     */
    @Test
    public void handleSettingsStoreOnReleaseAndBroadcast() {
        WaitingSettingsActivity a = Robolectric.setupActivity(WaitingSettingsActivity.class);
        // unset, the edge shows what the service uses: bottom (0)
        assertTrue(((RadioButton) a.findViewById(R.id.rd_0)).isChecked());

        // A radio click is stored at once, with no idling in between.
        a.findViewById(R.id.rd_3).performClick();
        assertEquals(3, setting("WAITING_TYPE", 0));
        drag(a.findViewById(R.id.seek_bar_width), 1f);
        // Dragging the width bar fully right stores 100, its top value.
        assertEquals(100, setting("WAITING_WIDTH", 40));
        drag(a.findViewById(R.id.seek_bar_height), 0f);
        assertEquals(0, setting("WAITING_HEIGHT", 350));
        drag(a.findViewById(R.id.seek_bar_position), 0f);
        // The position bar's left end stores -1000, so its range reaches below zero.
        assertEquals(-1000, setting("WAITING_POSITION", 0));
        drag(a.findViewById(R.id.seek_bar_color_waiting), 0f); // its first bar is the hue
        // Only checks that the stored colour moved away from its default after the hue change; no
        // exact colour is expected.
        assertNotEquals(0x6CFFBC19, setting("WAITING_COLOR", 0x6CFFBC19));
        // Changing the colour also stores COLOR_ALPHA, expected to be 147 here.
        assertEquals(147, setting("COLOR_ALPHA", 0));
        ((CompoundButton) a.findViewById(R.id.sw_invisible_waiting)).performClick();
        // The invisible switch starts off and a click stores 1.
        assertEquals(1, setting("WAITING_INVISIBLE", 0));
        ((CompoundButton) a.findViewById(R.id.sw_vibration)).performClick();
        // Vibration is expected to start on, so one click stores 0.
        assertEquals(0, setting("WAITING_VIBRATION", 1));

        // One update action is expected for each setting changed above; containsAll ignores order
        // and repeats.
        assertTrue(sent().containsAll(java.util.Arrays.asList("ACTION_UPDATE_TYPE", "ACTION_UPDATE_WIDTH",
                "ACTION_UPDATE_HEIGHT", "ACTION_UPDATE_POSITION", "ACTION_UPDATE_COLOR",
                "ACTION_UPDATE_INVISIBLE", "ACTION_UPDATE_VIBRATION")));
    }

    /**
     * Checks that background type and blur are stored, that the blur row and gallery button appear
     * only for their types, and that the gallery button opens the image picker.
     */
    @Test
    public void backgroundTypeAndBlurAreStoredWhereThePanelReadsThem() {
        BackgroundSettingsActivity a = Robolectric.setupActivity(BackgroundSettingsActivity.class);
        View blurRow = a.findViewById(R.id.seek_blur_root), gallery = a.findViewById(R.id.gallery_button);

        // Type 2 stores 2 and hides the blur row.
        a.findViewById(R.id.rd_2).performClick();
        assertEquals(2, setting("BACKGROUND_TYPE", 0));
        assertEquals(View.GONE, blurRow.getVisibility());
        // Type 3 shows the blur row again.
        a.findViewById(R.id.rd_3).performClick();
        assertEquals(View.VISIBLE, blurRow.getVisibility());
        drag(a.findViewById(R.id.seek_bar_blur), 1f);
        // The blur bar's right end stores 50.
        assertEquals(50, setting("BACKGROUND_BLUR_VALUE", 15));
        // At full blur a second float value, 0.25, is also stored under a separate key.
        assertEquals(0.25f, ControlSettings.getFloatSetting(DragHelper.getPrefs(app), "BACKGROUND_BLUR_VALUE_SPECIAL"), 1e-6);
        assertTrue(sent().containsAll(java.util.Arrays.asList("ACTION_UPDATE_BG_TYPE", "ACTION_UPDATE_BG_BLUR")));

        // Type 4 shows the gallery button, whose click starts SelectImageSDActivity.
        a.findViewById(R.id.rd_4).performClick();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        gallery.performClick();
        assertEquals(SelectImageSDActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers a MediaStore-style query with one _data column. */
    public static class Images extends ContentProvider {
        /**
         * Returning true marks the provider as started so queries reach it.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{"/sdcard/Pictures/" + u.getLastPathSegment() + ".png"});
            return c;
        }
        /**
         * Only query is used by the test; the other operations return nothing and change nothing.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Picks an image through the gallery result, checks that its path is stored and broadcast,
     * then checks that a cancelled pick leaves the stored path as it was.
     */
    @Test
    public void ownImageIsPickedAndSetCancellingKeepsTheOldPath() {
        // Registers the provider under the authority test.images so the result URI below resolves
        // to it.
        Robolectric.setupContentProvider(Images.class, "test.images");
        // Granting storage access up front lets the screen go straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectImageSDActivity a = Robolectric.setupActivity(SelectImageSDActivity.class);
        View gallery = a.findViewById(R.id.btn_sellect_gallery), set = a.findViewById(R.id.btn_welcome_start);

        gallery.performClick();
        // The gallery click is expected to use startActivityForResult; its intent is needed to
        // deliver the matching result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // A successful result whose data is the provider URI, from which the screen reads the
        // _data path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.images/one")));
        // The path is stored only on this button press, not when the result arrives.
        set.performClick();
        assertEquals("/sdcard/Pictures/one.png", ControlSettings.getStringSetting(DragHelper.getPrefs(app), "control_background_path", ""));
        assertTrue(sent().contains("ACTION_UPDATE_BACKGROUND_PATH"));

        gallery.performClick();
        // A cancelled result with no data intent must not replace the previously chosen image.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        set.performClick();
        assertEquals("/sdcard/Pictures/one.png", ControlSettings.getStringSetting(DragHelper.getPrefs(app), "control_background_path", ""));
    }
}
