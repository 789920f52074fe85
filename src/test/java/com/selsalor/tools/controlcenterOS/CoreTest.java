package com.selsalor.tools.controlcenterOS;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.compat.ActionItem;
import com.google.android.gms.compat.AddItem;
import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DefaultLocaleMatcher;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.LocaleChangerHolder;
import com.google.android.gms.compat.MatchedLocales;
import com.google.android.gms.compat.PlayerSettings;
import com.selsalor.tools.controlcenterOS.control.MyApplication;
import com.selsalor.tools.controlcenterOS.dpreference.PreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Issue 2: the language picked at process start, and settings read back through PreferenceProvider. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process start: the locale statics are fresh and MyApplication.onCreate runs again. */
    private Locale startProcess() {
        LocaleChangerHolder.instance = null;
        MyApplication.supportedLocales.clear();
        app.onCreate();
        return LocaleChangerHolder.instance.currentLocale;
    }

    /** The very first start: nothing persisted yet. */
    private Locale firstStart() {
        app.getSharedPreferences("LocaleChanger.LocalePersistence", Context.MODE_PRIVATE).edit().clear().commit();
        return startProcess();
    }

    private String persistedLanguage() {
        return app.getSharedPreferences("LocaleChanger.LocalePersistence", Context.MODE_PRIVATE).getString("language", "");
    }

    private Cursor query(String key, int type) {
        return app.getContentResolver().query(PreferenceProvider.buildUri("com.selsalor.data.controlcenter.pref", key, type), null, null, null, null);
    }

    @Test
    @Config(qualifiers = "de-rAT")
    public void processStartPicksDeviceLanguageThenKeepsPersistedChoice() {
        Locale picked = firstStart();
        // de_AT matches the supported German entry (index 2) by language: persisted and applied.
        assertSame(MyApplication.supportedLocales.get(2), picked);
        assertEquals("de", persistedLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A choice made later (here Italian, index 6) is what the next start applies.
        LocaleChangerHolder.instance.changeLocale(MyApplication.supportedLocales.get(6));
        assertEquals("it", startProcess().getLanguage());
        assertEquals("it", Locale.getDefault().getLanguage());
    }

    @Test
    @Config(qualifiers = "sw")
    public void unmatchedDeviceLanguageAndUnsupportedPersistedLocaleFallBack() {
        // No supported language matches Swahili: the first supported locale (English) is used.
        Locale picked = firstStart();
        assertSame(MyApplication.supportedLocales.get(0), picked);
        assertEquals("en", persistedLanguage());
        // A persisted locale outside the supported list is dropped, not applied.
        app.getSharedPreferences("LocaleChanger.LocalePersistence", Context.MODE_PRIVATE).edit()
                .putString("language", "xx").putString("country", "").commit();
        assertEquals("en", startProcess().getLanguage());
    }

    @Test
    public void matcherTakesSystemLocalesInOrderAndTheFirstSupportedOfTheLanguage() {
        startProcess();
        List<Locale> supported = MyApplication.supportedLocales;
        MatchedLocales match = new DefaultLocaleMatcher().matchAll(supported,
                Arrays.asList(new Locale("sw"), new Locale("pt", "PT"), Locale.GERMANY));
        // sw matches nothing; pt_PT is next and pairs with the first Portuguese entry (pt_BR).
        assertSame(supported.get(18), match.supportedLocale);
    }

    @Test
    public void settingsReadBackThroughProviderAndMissingKeysGiveDefaults() {
        PlayerSettings prefs = DragHelper.getPrefs(app);
        ControlSettings.setIntSetting(prefs, "BACKGROUND_TYPE", 3);
        ControlSettings.setStringSetting(prefs, "BAR_ICON_PACK", "com.icons");
        ControlSettings.setTrueSetting(prefs, "RATING_REQUEST");
        // The float is written as BackgroundSettingsActivity does, straight to the provider.
        ContentValues values = new ContentValues();
        values.put("value", 0.2f);
        app.getContentResolver().update(PreferenceProvider.buildUri(prefs.prefsName, "BACKGROUND_BLUR_VALUE_SPECIAL", 5), values, null, null);

        assertEquals(3, ControlSettings.getIntSetting(prefs, "BACKGROUND_TYPE", 0));
        assertEquals("com.icons", ControlSettings.getStringSetting(prefs, "BAR_ICON_PACK", "DEFAULT"));
        assertEquals(0.2f, ControlSettings.getFloatSetting(prefs, "BACKGROUND_BLUR_VALUE_SPECIAL"), 1e-6);
        // The service reads the boolean back as an int through type 1.
        Cursor cursor = query("RATING_REQUEST", 1);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("value")));
        // The values live in the app's SharedPreferences file.
        assertEquals(3, app.getSharedPreferences(prefs.prefsName, Context.MODE_PRIVATE).getInt("BACKGROUND_TYPE", 0));

        // Missing keys: no row, so each caller's default.
        assertFalse(query("NOT_SET", 3).moveToFirst());
        assertEquals(7, ControlSettings.getIntSetting(prefs, "NOT_SET", 7));
        assertEquals("DEFAULT", ControlSettings.getStringSetting(prefs, "NOT_SET", "DEFAULT"));
        assertEquals(0.075f, ControlSettings.getFloatSetting(prefs, "NOT_SET"), 1e-6);
    }

    @Test
    public void controlListRoundTripsAsJsonAndDefaultsOnlyWhenUnset() {
        PlayerSettings prefs = DragHelper.getPrefs(app);
        // Nothing saved: record screen and flash, ids taken from their tool types.
        ArrayList<ControlItem> items = ControlSettings.loadControlItemsOrDefault(app, prefs);
        assertEquals(2, items.size());
        assertEquals("TAG_RECORD_SCREEN", items.get(0).meta.tag);
        assertEquals(9, items.get(0).timestamp);
        assertEquals(1, items.get(1).timestamp);

        FolderAppItem app1 = new FolderAppItem("com.music", "Player", null);
        app1.className = "com.music.Main";
        app1.appName = "Music";
        ActionItem shortcut = new ActionItem();
        shortcut.name = "Call mom";
        shortcut.uri = "tel:123#Intent;action=android.intent.action.CALL;end";
        items.add(new ControlItem(20, 3, null, null, app1, null));
        items.add(new ControlItem(21, 2, null, shortcut, null, null));
        items.add(new ControlItem(22, 4, null, null, null, new AddItem(5, 21, R.drawable.o_folder_ic, "Games", "FOLDER_1")));
        ControlSettings.saveControlItems(items, prefs);

        ArrayList<ControlItem> loaded = ControlSettings.loadControlItems(app, prefs);
        assertEquals(5, loaded.size());
        assertEquals("com.music.Main", loaded.get(2).extra.className);
        assertEquals("Music", loaded.get(2).extra.appName);
        // Icons and intents are not stored but rebuilt on load (the uninstalled app gets the default icon).
        assertNotNull(loaded.get(2).extra.icon);
        assertEquals("Call mom", loaded.get(3).target.name);
        assertEquals("android.intent.action.CALL", loaded.get(3).target.intent.getAction());
        assertEquals("FOLDER_1", loaded.get(4).meta.tag);
        assertEquals(21, loaded.get(4).meta.toolType);
        // A type 5 tool keeps its tool data through the icon repair at start.
        loaded.add(new ControlItem(23, 5, null, null, null, new AddItem(2, 2, 0, "Clock", "TAG_CLOCK")));
        ControlSettings.saveControlItems(loaded, prefs);
        ControlSettings.fixControlIcons(prefs);
        assertEquals(R.drawable.ic_clock, ControlSettings.loadControlItems(app, prefs).get(5).meta.iconRes);

        // Unreadable data gives an empty list, not the defaults.
        ControlSettings.setStringSetting(prefs, "SAVE_LIST_CONTROL_ITEM", "{broken");
        assertTrue(ControlSettings.loadControlItems(app, prefs).isEmpty());
    }
}
