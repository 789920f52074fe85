/*
 * Robolectric tests for the screen that customizes the control list and for the pickers it opens:
 * apps, shortcuts, contacts, folders, icon packs, custom images and the default music player. Fake
 * apps, activities and receivers are registered in the shadow package manager, and a small content
 * provider serves cursor rows. Each test drives the real activities with taps and touch events,
 * then checks two things: the control list saved through ControlSettings, and the broadcasts sent
 * to the rest of the app. Background tasks run inline, and the main looper is idled for 600 ms
 * around every tap so that queued UI work and tap guards finish.
 */
package com.selsalor.tools.controlcenterOS;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.PlayerSettings;
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.activity.NewFolderAppsActivity;
import com.selsalor.tools.controlcenterOS.activity.SelectAppsActivity;
import com.selsalor.tools.controlcenterOS.activity.SelectMusicPlayerActivity;
import com.selsalor.tools.controlcenterOS.activity.SelectShortcutActivity;
import com.selsalor.tools.controlcenterOS.activity.UCropActivity;
import com.yalantis.ucrop.CropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 3: customize controls and the pickers it opens. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Each test gets a fresh Robolectric application, so saved controls and registered packages
     * start from the defaults every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow package manager, used to register fake apps and icons that the pickers will find.
     */
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask's background work inline on the calling thread, so list loading does
        // not depend on a pool. The result step is still posted to the main looper and runs on the
        // next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Also lets the 500 ms tap guard of the adapters pass. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void tap(View v) {
        idle();
        // performClick runs the view's click listener directly, without touch events.
        v.performClick();
        idle();
    }

    static View row(RecyclerView rv, int pos) {
        // A position's view exists only if the list has laid out and bound that row, so callers
        // must ask for visible rows only.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static List<String> names(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        // Reads the named TextView from each bound row in adapter order, so the list reflects what
        // is on screen.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add(((TextView) row(rv, i).findViewById(textId)).getText().toString());
        return out;
    }

    static View rowNamed(RecyclerView rv, int textId, String name) {
        // The name must be present in the list, because its index is used directly as the row
        // position.
        return row(rv, names(rv, textId).indexOf(name));
    }

    private PlayerSettings prefs() {
        return DragHelper.getPrefs(app);
    }

    private ArrayList<ControlItem> saved() {
        return ControlSettings.loadControlItemsOrDefault(app, prefs());
    }

    private List<String> savedNames() {
        List<String> out = new ArrayList<>();
        // The label lives in a different member depending on the control's type: 1 reads
        // source.name, 2 reads target.name, 3 reads extra.label, and any other type reads
        // meta.name.
        for (ControlItem c : saved())
            out.add(c.type == 1 ? c.source.name : c.type == 2 ? c.target.name : c.type == 3 ? c.extra.label : c.meta.name);
        return out;
    }

    private List<String> sent() {
        List<String> actions = new ArrayList<>();
        // The actions of every broadcast sent since this test began, in the order they were sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private String s(int id) {
        return app.getString(id);
    }

    static ComponentName addActivity(String pkg, String cls, String label, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName cn = new ComponentName(pkg, cls);
        // The label is set on both the activity and its application, so pickers find the same name
        // whichever one they read.
        ActivityInfo ai = pm.addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        pm.getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        // Without a matching intent filter, intent queries would not resolve to this activity.
        pm.addIntentFilterForActivity(cn, filter);
        return cn;
    }

    static ComponentName addLauncherApp(String pkg, String label) {
        // MAIN with LAUNCHER and DEFAULT is the shape of a home-screen entry, so launcher queries
        // list the app.
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        return addActivity(pkg, pkg + ".Main", label, f);
    }

    private CustomizeControl openCustomize() {
        // setupActivity runs the activity through create, start and resume. The idle then lets the
        // list loading post its results.
        CustomizeControl a = Robolectric.setupActivity(CustomizeControl.class);
        idle();
        return a;
    }

    private RecyclerView included(Activity a) {
        return a.findViewById(R.id.list_choose);
    }

    private RecyclerView addable(Activity a) {
        return a.findViewById(R.id.list_apps);
    }

    @Test
    public void customizeListsIncludedAndAddableControls() {
        CustomizeControl a = openCustomize();
        // The defaults place two tools in the list and eight in the add list, in this fixed order.
        assertEquals(Arrays.asList(s(R.string.tools_control_record_screen), s(R.string.tools_control_flash)),
                names(included(a), R.id.tvItemName));
        assertEquals(Arrays.asList(s(R.string.tools_control_folder), s(R.string.tools_control_clock),
                s(R.string.tools_control_calculator), s(R.string.tools_control_camera), s(R.string.tools_control_screenshot),
                s(R.string.tools_control_apps), s(R.string.tools_control_shortcut), s(R.string.tools_control_contacts)),
                names(addable(a), R.id.tvItemName));
    }

    @Test
    public void removedToolLeavesTheListReturnsToTheAddListAndIsSaved() {
        CustomizeControl a = openCustomize();
        // Row 1 of the included list is the flash.
        tap(row(included(a), 1).findViewById(R.id.remove_icon));
        assertEquals(Arrays.asList(s(R.string.tools_control_record_screen)), names(included(a), R.id.tvItemName));
        assertEquals(Arrays.asList(s(R.string.tools_control_record_screen)), savedNames());
        // The rest of the app hears about the change through this broadcast.
        assertTrue(sent().contains("ACTION_UPDATE_DATA_SHORTCUT_CHANGE"));

        CustomizeControl again = openCustomize();
        // Reopening the screen shows the removed tool back at the head of the add list.
        assertEquals(s(R.string.tools_control_flash), names(addable(again), R.id.tvItemName).get(0));
    }

    /** What a frame does between two touch events: lay the list out again. */
    static void frame(RecyclerView rv) {
        // Measures exactly at the current size and lays out again, so the rows follow the drag as
        // they would between real frames.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
    }

    @Test
    public void draggingTheHandleReordersAndSaves() {
        CustomizeControl a = openCustomize();
        tap(row(addable(a), 1).findViewById(R.id.add_icon)); // clock: three rows to reorder
        RecyclerView rv = included(a);
        View first = row(rv, 0), handle = first.findViewById(R.id.relativeReorder);
        // Presses the middle of the reorder handle, halfway down the first row.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Fourteen moves, each a sixth of a row height and 20 ms apart, carry the finger 2⅓ rows
        // down. For example, with a 120 px row the finger goes from y 60 to y 340, inside the
        // third row.
        for (int i = 1; i <= 14; i++) {
            frame(rv);
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() / 6f, 0));
        }
        // The up comes 20 ms after the last move, at the same final position.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + first.getHeight() * 14 / 6f, 0));
        idle();
        // the top row went to the bottom; the other two keep their order
        assertEquals(Arrays.asList(s(R.string.tools_control_flash), s(R.string.tools_control_clock),
                s(R.string.tools_control_record_screen)), savedNames());
        // The screen and the saved list must agree after the reorder.
        assertEquals(savedNames(), names(rv, R.id.tvItemName));
    }

    @Test
    public void addedToolIsAppendedSavedAndLeavesTheAddList() {
        CustomizeControl a = openCustomize();
        // Row 1 of the add list is the clock, per the default order checked above.
        tap(row(addable(a), 1).findViewById(R.id.add_icon));
        List<String> expected = Arrays.asList(s(R.string.tools_control_record_screen), s(R.string.tools_control_flash),
                s(R.string.tools_control_clock));
        assertEquals(expected, names(included(a), R.id.tvItemName));
        assertEquals(expected, savedNames());
        // A fresh screen no longer offers the clock once it has been added.
        assertFalse(names(addable(openCustomize()), R.id.tvItemName).contains(s(R.string.tools_control_clock)));
    }

    @Test
    public void appsEntryOpensTheLauncherAppGridAndATapSavesTheApp() {
        addLauncherApp("com.test.notes", "Notes");
        CustomizeControl a = openCustomize();
        tap(rowNamed(addable(a), R.id.tvItemName, s(R.string.tools_control_apps)).findViewById(R.id.add_icon));
        // The apps entry does not add a control itself; it starts the app grid.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectAppsActivity.class.getName(), open.getComponent().getClassName());

        SelectAppsActivity s = Robolectric.buildActivity(SelectAppsActivity.class, open).setup().get();
        idle();
        // Tapping an app's row handle saves it. Index 2 follows the two default tools.
        tap(rowNamed(s.findViewById(R.id.recyclerView_choose_app), R.id.tv_app_name, "Notes").findViewById(R.id.drag_handle));
        ControlItem added = saved().get(2);
        // Type 3 is the app kind and keeps the launcher component in extra.
        assertEquals(3, added.type);
        assertEquals("com.test.notes", added.extra.packageName);
        assertEquals("com.test.notes.Main", added.extra.className);
    }

    /** Serves one row for whatever is asked: a picked phone contact, or an image's file path. */
    public static class Rows extends ContentProvider {
        static MatrixCursor next;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection, so any content URI under this authority
         * returns next.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return next; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactIsAddedAfterThePermissionsAndThePhonePicker() {
        // Registers Rows under the authority that the result URIs below point to.
        Robolectric.setupContentProvider(Rows.class, "test.rows");
        // Column names as the contact code reads them: the id, the display name, the number in
        // data1 and the photo.
        Rows.next = new MatrixCursor(new String[]{"contact_id", "display_name", "data1", "photo_uri"});
        Rows.next.addRow(new Object[]{7, "Ann", "555-0101", null});
        CustomizeControl a = openCustomize();
        tap(rowNamed(addable(a), R.id.tvItemName, s(R.string.tools_control_contacts)).findViewById(R.id.add_icon));
        // The contacts entry asks for permissions first, under this request code.
        assertEquals(2019, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // Both results are 0, meaning granted, for the permission array the activity asked for.
        a.onRequestPermissionsResult(2019, a.permissions, new int[]{0, 0});
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // After the grant, the phone picker is started for a result under its own code.
        assertEquals(2018, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Any path under test.rows works, since Rows ignores it; the row served supplies id 7,
        // name and number.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.rows/7")));
        idle();

        ControlItem contact = saved().get(2);
        // Type 1 is the contact kind and keeps its data in source.
        assertEquals(1, contact.type);
        assertEquals("555-0101", contact.source.number);
        assertEquals(7, contact.source.contactId);
        assertEquals("Ann", names(included(a), R.id.tvItemName).get(2));
    }

    @Test
    public void refusedContactPermissionsAreAskedAgainOnlyOnTheNextTap() {
        CustomizeControl a = openCustomize();
        tap(rowNamed(addable(a), R.id.tvItemName, s(R.string.tools_control_contacts)).findViewById(R.id.add_icon));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(2019, asked.requestCode);
        // Both results are -1, meaning denied.
        a.onRequestPermissionsResult(2019, a.permissions, new int[]{-1, -1});
        idle();
        assertSame(asked, shadowOf(a).getLastRequestedPermission()); // no new prompt after the refusal
        // The permission prompt itself was recorded as an activity started for a result under the
        // same code.
        assertEquals(2019, shadowOf(a).getNextStartedActivityForResult().requestCode); // the first prompt
        assertNull(shadowOf(a).getNextStartedActivityForResult()); // and nothing after it, not even the picker
        tap(rowNamed(addable(a), R.id.tvItemName, s(R.string.tools_control_contacts)).findViewById(R.id.add_icon));
        // A fresh tap asks again, so the refusal blocks only the automatic follow-up and not later
        // taps.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void shortcutFromAProviderIsSavedWithNameIntentAndIconFile() {
        // An activity answering ACTION_CREATE_SHORTCUT is what the shortcut picker lists.
        ComponentName provider = addActivity("com.test.dial", "com.test.dial.Direct", "Direct dial",
                new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        ComponentName target = addLauncherApp("com.test.dial", "Dialer");
        // Storage permissions are granted because the shortcut's icon is written to a file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectShortcutActivity s = Robolectric.setupActivity(SelectShortcutActivity.class);
        idle();
        tap(rowNamed(s.findViewById(R.id.recyclerView_choose_app), R.id.tv_app_name, "Direct dial").findViewById(R.id.drag_handle));
        ShadowActivity.IntentForResult create = shadowOf(s).getNextStartedActivityForResult();
        // Picking the provider starts it for a result under this code.
        assertEquals(1235, create.requestCode);
        assertEquals(provider, create.intent.getComponent());

        Intent call = new Intent(Intent.ACTION_MAIN).setComponent(target);
        // Answers the way a shortcut provider does: with a name, the intent to launch and an 8 by
        // 8 icon bitmap.
        shadowOf(s).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Bob").putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        idle();
        ControlItem shortcut = saved().get(2);
        assertEquals(2, shortcut.type);
        assertEquals("Call Bob", shortcut.target.name);
        // The shortcut intent is saved as its toUri(0) string.
        assertEquals(call.toUri(0), shortcut.target.uri);
        assertTrue(new File(shortcut.target.iconPath).isFile());
    }

    private AlertDialog rename(NewFolderAppsActivity f, String name) {
        // Tapping the folder name opens a dialog with a text field. The positive button applies
        // the name.
        tap(f.findViewById(R.id.folderName));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_sample)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    @Test
    public void folderIsFilledRenamedSavedOnceAndEditedInPlace() {
        addLauncherApp("com.test.alpha", "Alpha");
        addLauncherApp("com.test.beta", "Beta");
        CustomizeControl a = openCustomize();
        // Row 0 of the add list is the folder entry, which starts the folder editor.
        tap(row(addable(a), 0).findViewById(R.id.add_icon));
        ActivityController<NewFolderAppsActivity> c = Robolectric.buildActivity(NewFolderAppsActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        idle();
        // Recreating goes through save and restore. The count of 2 afterward shows that nothing
        // was saved by it.
        c.recreate(); // a configuration change saves nothing
        idle();
        assertEquals(2, saved().size());

        NewFolderAppsActivity f = c.get();
        RecyclerView grid = f.findViewById(R.id.recyclerView_choose_app), chosen = f.findViewById(R.id.recyclerView_sellected_app);
        tap(rowNamed(grid, R.id.tv_app_name, "Alpha").findViewById(R.id.drag_handle));
        tap(rowNamed(grid, R.id.tv_app_name, "Beta").findViewById(R.id.drag_handle));
        // Chosen apps are listed in the order they were tapped.
        assertEquals(Arrays.asList("Alpha", "Beta"), names(chosen, R.id.tv_app_name));
        Configuration rotated = new Configuration(f.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The picks must survive a rotation.
        c.configurationChange(rotated); // turning the phone keeps the picks
        assertEquals(Arrays.asList("Alpha", "Beta"), names(c.get().findViewById(R.id.recyclerView_sellected_app), R.id.tv_app_name));
        // Removing the first chosen app puts it back into the grid.
        tap(row(chosen, 0).findViewById(R.id.icon_remove_app));
        assertEquals(Arrays.asList("Beta"), names(chosen, R.id.tv_app_name));
        assertTrue(names(grid, R.id.tv_app_name).contains("Alpha"));

        // An empty name falls back to the default folder name.
        rename(f, "");
        assertEquals(s(R.string.folder_name_default), ((TextView) f.findViewById(R.id.folderName)).getText().toString());
        rename(f, "Work");
        tap(f.findViewById(R.id.toolbar_btn_back));
        // The folder is saved by the time the activity is destroyed, and only once, giving 3
        // controls.
        c.pause().stop().destroy();
        ArrayList<ControlItem> controls = saved();
        assertEquals(3, controls.size());
        assertEquals("Work", controls.get(2).meta.name);
        // The folder's tag is the key under which its apps are stored.
        String key = controls.get(2).meta.tag;
        ArrayList<FolderAppItem> apps = ControlSettings.loadItems(prefs(), key, app);
        assertEquals("com.test.beta", apps.get(0).packageName);
        assertEquals(1, apps.size());

        CustomizeControl again = openCustomize();
        // Editing row 2, the folder, reopens the editor with its saved apps.
        tap(row(included(again), 2).findViewById(R.id.edit_btn));
        ActivityController<NewFolderAppsActivity> e = Robolectric.buildActivity(NewFolderAppsActivity.class,
                shadowOf(again).getNextStartedActivity()).setup();
        idle();
        assertEquals(Arrays.asList("Beta"), names(e.get().findViewById(R.id.recyclerView_sellected_app), R.id.tv_app_name));
        rename(e.get(), "Home");
        tap(e.get().findViewById(R.id.toolbar_btn_back));
        e.pause().stop().destroy();
        assertEquals(Arrays.asList(s(R.string.tools_control_record_screen), s(R.string.tools_control_flash), "Home"), savedNames());
        // The folder keeps its tag after the rename, so it is edited in place and not added again.
        assertEquals(key, saved().get(2).meta.tag);

        // The folder removed and the clock added: the clock's row shows no edit button.
        CustomizeControl last = openCustomize();
        // With the folder removed from row 2, the clock added next takes row 2.
        tap(row(included(last), 2).findViewById(R.id.remove_icon));
        tap(rowNamed(addable(last), R.id.tvItemName, s(R.string.tools_control_clock)).findViewById(R.id.add_icon));
        assertEquals(View.GONE, row(included(last), 2).findViewById(R.id.edit_btn).getVisibility());
    }

    @Test
    public void iconPackSwitchAndSpinnerStoreTheChoice() {
        // An activity answering this themes action is what marks the package as an icon pack in
        // the spinner.
        addActivity("com.test.pack", "com.test.pack.Theme", "Neon Icons", new IntentFilter("org.adw.launcher.THEMES"));
        pm.setApplicationIcon("com.test.pack", new ColorDrawable(0xFF00FF00));
        CustomizeControl a = openCustomize();
        View container = a.findViewById(R.id.spinner_contain);
        // The pack spinner stays hidden until support is switched on.
        assertEquals(View.GONE, container.getVisibility());
        tap(a.findViewById(R.id.sb_enable_support_icon_pack));
        assertEquals(1, ControlSettings.getIntSetting(prefs(), "ENABLE_SUPPORT_ICON_PACK", 0));
        assertEquals(View.VISIBLE, container.getVisibility());

        Spinner spinner = a.findViewById(R.id.spIconPack);
        // The spinner offers System first, then each installed pack by its label.
        assertEquals(Arrays.asList("System", "Neon Icons"), Arrays.asList(spinner.getAdapter().getItem(0), spinner.getAdapter().getItem(1)));
        spinner.setSelection(1);
        idle();
        // Choosing an entry stores that pack's package name.
        assertEquals("com.test.pack", ControlSettings.getStringSetting(prefs(), "BAR_ICON_PACK", "DEFAULT"));
        // The selection must leave ControlSettings.iconPack unset.
        assertNull(ControlSettings.iconPack);

        // The chosen pack uninstalled: the app grid still lists the launcher apps.
        addLauncherApp("com.test.notes", "Notes");
        // Uninstalling the chosen pack must not break the app grid that loads icons.
        pm.removePackage("com.test.pack");
        tap(rowNamed(addable(a), R.id.tvItemName, s(R.string.tools_control_apps)).findViewById(R.id.add_icon));
        SelectAppsActivity apps = Robolectric.buildActivity(SelectAppsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(names(apps.findViewById(R.id.recyclerView_choose_app), R.id.tv_app_name).contains("Notes"));
    }

    private View sheetItem(int index) {
        // The items of the latest sheet dialog are children of message_layout; index picks one
        // option.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((LinearLayout) d.findViewById(R.id.message_layout)).getChildAt(index).findViewById(R.id.btn_item);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customIconIsCroppedSquareSavedTakenUncroppedOrReset() throws Exception {
        CustomizeControl a = openCustomize();
        tap(a.findViewById(R.id.custom_image));
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_choose_app);
        idle();
        // Row 1 of the icon picker is handed to the crop screen as crop_position 1, matching the
        // flash at saved index 1.
        tap(row(picker, 1).findViewById(R.id.app_container));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("crop_position", -1));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UCropActivity u = Robolectric.buildActivity(UCropActivity.class, open).setup().get();
        idle();
        // A 40 by 20 PNG, used as the image picked from the gallery.
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(u.findViewById(R.id.btn_ucrop_action));
        // Sheet item 0 starts the image picker for a result under code 1.
        tap(sheetItem(0));
        ShadowActivity.IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // Once the picked image comes back, the crop screen is started under code 69.
        shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // The cropper sets an OK result during setup, and that result is fed back to the caller.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The right toolbar button saves the icon and closes the screen.
        tap(u.findViewById(R.id.toolbar_menu_right));

        ControlItem flash = saved().get(1);
        assertTrue(flash.flagged);
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(flash.label).toPath());
        Bitmap icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The 40 by 20 image is cropped to a 20 by 20 square.
        assertEquals(20, icon.getWidth());
        assertEquals(20, icon.getHeight());
        assertTrue(u.isFinishing());

        // A second run from the same intent, this time taking the image uncropped through sheet
        // item 1.
        UCropActivity plain = Robolectric.buildActivity(UCropActivity.class, open).setup().get();
        idle();
        Robolectric.setupContentProvider(Rows.class, "test.rows");
        // The uncropped path is read from the _data column that the provider serves.
        Rows.next = new MatrixCursor(new String[]{"_data"});
        Rows.next.addRow(new Object[]{png.getPath()});
        tap(plain.findViewById(R.id.btn_ucrop_action));
        tap(sheetItem(1));
        shadowOf(plain).receiveResult(shadowOf(plain).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.rows/photo")));
        tap(plain.findViewById(R.id.toolbar_menu_right));
        // Without cropping, the picked file's own path is saved as the label.
        assertEquals(png.getPath(), saved().get(1).label);

        UCropActivity reset = Robolectric.buildActivity(UCropActivity.class, open).setup().get();
        idle();
        tap(reset.findViewById(R.id.btn_ucrop_action));
        // Sheet item 2 resets the icon, clearing the flag.
        tap(sheetItem(2));
        assertFalse(saved().get(1).flagged);
    }

    @Test
    public void imageWithoutAReadablePathIsNotSavedAsTheEarlierPick() {
        CustomizeControl a = openCustomize();
        tap(a.findViewById(R.id.custom_image));
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_choose_app);
        idle();
        tap(row(picker, 1).findViewById(R.id.app_container));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UCropActivity u = Robolectric.buildActivity(UCropActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        Robolectric.setupContentProvider(Rows.class, "test.rows");
        Rows.next = new MatrixCursor(new String[]{"_data"});
        // The first pick resolves to this path.
        Rows.next.addRow(new Object[]{"/sdcard/Pictures/first.png"});
        for (String image : new String[]{"first", "second"}) {
            tap(u.findViewById(R.id.btn_ucrop_action));
            tap(sheetItem(1));
            shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://test.rows/" + image)));
            // Replacing the cursor after each pick makes the second query find no row.
            Rows.next = new MatrixCursor(new String[]{"_data"}); // the second image's provider has no row for it
        }
        tap(u.findViewById(R.id.toolbar_menu_right));
        assertTrue(u.isFinishing());
        // After a second pick that cannot be read, neither the earlier path nor a custom flag is
        // saved.
        assertFalse(saved().get(1).flagged);
        assertNull(saved().get(1).label);
    }

    @Test
    public void musicPlayerTapStoresTheDefaultAndASecondTapClearsIt() {
        ComponentName receiver = new ComponentName("com.test.player", "com.test.player.MediaButtons");
        pm.addReceiverIfNotPresent(receiver).nonLocalizedLabel = "Player";
        // A receiver for MEDIA_BUTTON is what makes the package appear in the player list.
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        SelectMusicPlayerActivity m = Robolectric.setupActivity(SelectMusicPlayerActivity.class);
        idle();
        RecyclerView list = m.findViewById(R.id.rv_choose_app);
        View row = rowNamed(list, R.id.tv_item_app, "Player");
        // Tapping a player stores its package, receiver class and label, then broadcasts the
        // change.
        tap(row);
        assertEquals("com.test.player", ControlSettings.getStringSetting(prefs(), "PACKET_ACTIVE_MEDIA_DEFAULT", ""));
        assertEquals("com.test.player.MediaButtons", ControlSettings.getStringSetting(prefs(), "COMPONENT_ACTIVE_MEDIA_DEFAULT", ""));
        assertEquals("Player", ControlSettings.getStringSetting(prefs(), "MEDIA_APP_NAME_DEFAULT", ""));
        assertTrue(sent().contains("ACTION_UPDATE_MUSIC_DEFAULT"));

        tap(rowNamed(list, R.id.tv_item_app, "Player"));
        // The default of "x" shows that the second tap stored an empty value rather than leaving
        // the key unchanged.
        assertEquals("", ControlSettings.getStringSetting(prefs(), "PACKET_ACTIVE_MEDIA_DEFAULT", "x"));
    }
}
