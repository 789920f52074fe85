/*
 * Persists the control-center lists as JSON through PlayerSettings and rebuilds their runtime-only
 * parts on load. saveControlItems and saveToolControls serialize with Gson into the
 * SAVE_LIST_CONTROL_ITEM and SAVE_LIST_TOOL_CONTROLS keys. loadControlItems and loadItems parse
 * those keys back and reattach the Intents and icons that saving drops. Icons come from
 * loadAppIcon, which may pass them through an icon pack cached in the static iconPack field across
 * calls. The two fix methods re-derive each stored icon resource id from the item's tag and write
 * the list back.
 */
package com.google.android.gms.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.dpreference.PreferenceProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Static helpers that read and write the control-center lists as JSON strings through
 * PlayerSettings. Every getter returns its default when prefs is null, and every setter then
 * does nothing.
 */
public final class ControlSettings
{

    /**
     * Created on the first loadAppIcon call that needs an icon pack and reused after that. Nothing
     * in this class clears or replaces it, so a later change to BAR_ICON_PACK does not reach this
     * field.
     */
    public static IconPackManager.IconPack iconPack;

    /**
     * Reads the float through the preference content provider instead of through PlayerSettings'
     * getters, taking the "value" column of the first row from the URI built from prefsName and
     * key. It returns 0.075 when prefs is null, when the query gives no cursor, or when the cursor
     * has no row.
     */
    public static float getFloatSetting(PlayerSettings prefs, String key)
    {
        float out = 0.075f;
        if (prefs == null) return out;

        Context context = prefs.context;

        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(prefs.prefsName, key, 5), null, null, null, null);

        if (cursor != null && cursor.moveToFirst())
        {
            out = cursor.getFloat(cursor.getColumnIndex("value"));
        }

        // Runs on every path that reached the query, including when no row was found.
        CursorUtils.close(cursor);

        return out;
    }

    /**
     * Returns def without touching storage when prefs is null; otherwise PlayerSettings applies
     * def as its own fallback.
     */
    public static int getIntSetting(PlayerSettings prefs, String key, int def)
    {
        if (prefs == null) return def;

        return prefs.getInt(key,def);
    }

    /**
     * Loads the saved control list ready for display. With nothing saved it returns two default
     * controls, screen record then flash; otherwise it parses the JSON and rebuilds, per item,
     * what saveControlItems leaves out. Any exception, such as malformed JSON or an unparsable
     * action URI, yields an empty list rather than the defaults.
     */
    public static ArrayList<ControlItem> loadControlItems(Context context, PlayerSettings prefs)
    {
        try
        {
            String save = getStringSetting(prefs, "SAVE_LIST_CONTROL_ITEM", "");

            if (save.isEmpty())
            {
                ArrayList<ControlItem> items = new ArrayList<>();

                ControlItem cRecord = new ControlItem();
                ControlItem cFlash = new ControlItem();

                // The "TAG_RECORD_SCREEN" string is what fixControlIcons later matches to restore
                // this control's icon resource.
                AddItem recordControl = new AddItem(4, 9, R.drawable.ic_record, context.getString(R.string.tools_control_record_screen), "TAG_RECORD_SCREEN");
                cRecord.meta = recordControl;
                // timestamp mirrors the control's toolType, as in every default item built here.
                cRecord.timestamp = recordControl.toolType;
                // Type 4 sends the item through the meta-based branches of fixControlIcons and
                // saveControlItems.
                cRecord.type = 4;

                AddItem flashControl = new AddItem(4, 1, R.drawable.ic_flash, context.getString(R.string.tools_control_flash), "TAG_FLASH");
                cFlash.meta = flashControl;
                cFlash.timestamp = flashControl.toolType;
                cFlash.type = 4;

                items.add(cRecord);
                items.add(cFlash);

                return items;
            }

            Type type = new TypeToken<ArrayList<ControlItem>>()
            {
            }.getType();

            ArrayList<ControlItem> out = (ArrayList<ControlItem>) fromJson(save, type);

            // Only types 2 and 3 are rebuilt; items of any other type are returned exactly as
            // parsed.
            for (int i=0; i < out.size(); i++)
            {
                ControlItem item = out.get(i);
                Drawable drawable;

                switch (item.type)
                {
                    case 2:
                        ActionItem actionItem = item.target;
                        // Storage keeps only the URI string, so the Intent is reparsed from it. A
                        // malformed URI throws, and the whole result becomes empty.
                        actionItem.intent = Intent.getIntent(actionItem.uri);

                        // An empty class name makes loadAppIcon fall back to the package's
                        // application icon.
                        drawable = loadAppIcon(prefs, context, actionItem.packageName, "");

                        actionItem.icon = drawable;

                        item.target = actionItem;

                        // The item was already mutated in place, so this stores the same object
                        // back at the same index.
                        out.set(i, item);

                        break;

                    case 3:
                        FolderAppItem info = item.extra;

                        // Passing package plus class resolves the icon of that specific activity.
                        drawable = loadAppIcon(prefs, context, info.packageName, info.className);

                        info.icon = drawable;

                        item.extra = info;

                        out.set(i, item);

                }

            }
            return out;
        }
        catch (Exception e)
        {
            return new ArrayList<>();
        }
    }

    /**
     * Loads a saved FolderAppItem list under key and reattaches icons. Empty or unreadable data gives an
     * empty list.
     */
    public static ArrayList<FolderAppItem> loadItems(PlayerSettings prefs, String key, Context context)
    {
        try
        {
            String save = getStringSetting(prefs, key, "");

            if (save.isEmpty())
            {
                return new ArrayList<>();
            }
            else
            {
                Type type = new TypeToken<ArrayList<FolderAppItem>>() {}.getType();

                ArrayList<FolderAppItem> out = (ArrayList<FolderAppItem>) fromJson(save, type);

                for (int i = 0; i < out.size(); i++)
                {
                    // Icons are never persisted, so each one is resolved again from package and
                    // class on every load.
                    Drawable drawable = loadAppIcon(prefs, context, out.get(i).packageName, out.get(i).className);

                    out.get(i).icon = drawable;
                }

                return out;
            }
        }
        catch (Exception e)
        {
            return new ArrayList<>();
        }
    }

    /**
     * Resolves an icon for an app or one of its activities. A null or empty classname gives the
     * application icon; otherwise it uses the icon of the activity resolved from that component.
     * When ENABLE_SUPPORT_ICON_PACK is 1 and BAR_ICON_PACK is not "DEFAULT", the result goes to
     * the shared icon pack, which may replace it. Any failure, including a missing package or an
     * activity that does not resolve, returns the system default app icon.
     */
    private static Drawable loadAppIcon(PlayerSettings prefs, Context context, String packagename, String classname)
    {
        String iconPackPackage = getStringSetting(prefs, "BAR_ICON_PACK", "DEFAULT");
        boolean iconPackIsUsed = getIntSetting(prefs, "ENABLE_SUPPORT_ICON_PACK", 0) == 1;

        try
        {
            PackageManager pm = context.getPackageManager();
            Drawable drawable = null;

            if (classname == null || classname.equals(""))
            {
                drawable = pm.getApplicationIcon(packagename);
            }
            else
            {
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(packagename, classname));

                final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);

                drawable = resolveInfo.loadIcon(pm);
            }

            if (iconPackIsUsed && !iconPackPackage.equals("DEFAULT"))
            {
                // The pack is created from the current BAR_ICON_PACK value. Its appfilter is not
                // read until getIconFor first runs.
                if (iconPack == null)
                {
                    IconPackManager manager = new IconPackManager();
                    manager.context = context;

                    iconPack = manager.newPack(iconPackPackage);
                }
                if (iconPack != null)
                {
                    // classname may be empty here; getIconFor then keys the lookup on the
                    // package's launch activity instead.
                    drawable = iconPack.getIconFor(classname, packagename, drawable);
                }
            }
            return drawable;
        }
        catch (Exception no)
        {
            return ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
        }
    }

    /**
     * Builds a fresh Gson on each call; callers cast the returned Object to the Type they passed
     * in.
     */
    public static Object fromJson(String save, Type type)
    {
        Gson converter = new Gson();

        return converter.fromJson(save, type);
    }

    /**
     * Uses the same defaults and parsing as loadControlItems, but returns the items exactly as
     * parsed, without reparsing Intents or loading icons.
     */
    public static ArrayList<ControlItem> loadControlItemsOrDefault(Context context, PlayerSettings prefs)
    {
        try
        {
            String save = getStringSetting(prefs,"SAVE_LIST_CONTROL_ITEM", "");

            if (save.isEmpty())
            {
                ArrayList<ControlItem> items = new ArrayList<>();

                ControlItem cRecord = new ControlItem();
                ControlItem cFlash = new ControlItem();

                AddItem recordControl = new AddItem(4, 9, R.drawable.ic_record, context.getString(R.string.tools_control_record_screen), "TAG_RECORD_SCREEN");
                cRecord.meta = recordControl;
                cRecord.timestamp = recordControl.toolType;
                cRecord.type = 4;

                AddItem flashControl = new AddItem(4, 1, R.drawable.ic_flash, context.getString(R.string.tools_control_flash), "TAG_FLASH");
                cFlash.meta = flashControl;
                cFlash.timestamp = flashControl.toolType;
                cFlash.type = 4;

                items.add(cRecord);
                items.add(cFlash);

                return items;
            }

            Type type = new TypeToken<ArrayList<ControlItem>>()
            {
            }.getType();

            ArrayList<ControlItem> out = (ArrayList<ControlItem>) fromJson(save, type);

            return out;
        }
        catch (Exception e)
        {
            return new ArrayList<>();
        }
    }

    /**
     * Rewrites the stored iconRes of every type 4 and 5 item from its tag, so the saved list
     * points at this build's drawable resource ids, then saves it back. Tags not in the switch
     * keep their stored value. If nothing is saved, it returns without writing. Any exception is
     * swallowed and leaves storage unchanged.
     */
    public static void fixControlIcons(PlayerSettings prefs)
    {
        try
        {
            String save = getStringSetting(prefs, "SAVE_LIST_CONTROL_ITEM", "");

            if (save.isEmpty()) return;

            Type type = new TypeToken<ArrayList<ControlItem>>()
            {
            }.getType();

            ArrayList<ControlItem> items = (ArrayList<ControlItem>) fromJson(save, type);

            for (int i=0; i < items.size(); i++)
            {
                ControlItem parcelItem = items.get(i);

                if (parcelItem.type == 4 || parcelItem.type == 5)
                {
                    AddItem toolControl = parcelItem.meta;

                    switch (toolControl.tag)
                    {
                        case "TAG_FLASH":
                            toolControl.iconRes = R.drawable.ic_flash;
                            break;

                        case "TAG_RECORD_SCREEN":
                            toolControl.iconRes = R.drawable.ic_record;
                            break;

                        case "TAG_SCREENSHOT":
                            toolControl.iconRes = R.drawable.ic_screenshot;
                            break;

                        case "TAG_CAMERA":
                            toolControl.iconRes = R.drawable.ic_camera;
                            break;

                        case "TAG_CALCULATOR":
                            toolControl.iconRes = R.drawable.ic_calculator;
                            break;

                        case "TAG_CLOCK":
                            toolControl.iconRes = R.drawable.ic_clock;
                            break;

                        case "TAG_APP_FOLDER":
                            toolControl.iconRes = R.drawable.o_folder_ic;
                            break;
                    }

                }
            }

            // For types 4 and 5, saveControlItems keeps meta by reference, so the iconRes values
            // changed above are the ones written.
            saveControlItems(items, prefs);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Does the same for the tool list, which also knows the contacts, applications and shortcut
     * tags. This method has no catch, so malformed JSON throws to the caller, while write failures
     * inside saveToolControls are swallowed.
     */
    public static void fixToolIcons(PlayerSettings prefs)
    {
        String save = getStringSetting(prefs, "SAVE_LIST_TOOL_CONTROLS", "");

        if (save.isEmpty()) return;

        Type type = new TypeToken<ArrayList<AddItem>>()
        {
        }.getType();

        ArrayList<AddItem> items = (ArrayList<AddItem>) fromJson(save, type);

        for (int i=0; i < items.size(); i++)
        {
            AddItem toolControl = items.get(i);

            switch (toolControl.tag)
            {
                case "TAG_FLASH":
                    toolControl.iconRes = R.drawable.ic_flash;
                    break;

                case "TAG_RECORD_SCREEN":
                    toolControl.iconRes = R.drawable.ic_record;
                    break;

                case "TAG_SCREENSHOT":
                    toolControl.iconRes = R.drawable.ic_screenshot;
                    break;

                case "TAG_CAMERA":
                    toolControl.iconRes = R.drawable.ic_camera;
                    break;

                case "TAG_CONTACTS":
                    toolControl.iconRes = R.drawable.ic_contacts;
                    break;

                case "TAG_CALCULATOR":
                    toolControl.iconRes = R.drawable.ic_calculator;
                    break;

                case "TAG_CLOCK":
                    toolControl.iconRes = R.drawable.ic_clock;
                    break;

                case "TAG_APP_FOLDER":
                    toolControl.iconRes = R.drawable.o_folder_ic;
                    break;

                case "TAG_APPLICATIONS":
                    toolControl.iconRes = R.drawable.ic_applications;
                    break;

                case "TAG_SHORTCUT":
                    toolControl.iconRes = R.drawable.ic_shortcut;
                    break;
            }

        }

        saveToolControls(items, prefs);
    }

    /**
     * Stores a copy of each item with Drawable and Intent fields left out; loadControlItems
     * restores them. Type 5 keeps what type 4 keeps; other types keep only timestamp, type,
     * flagged and label.
     */
    public static void saveControlItems(ArrayList<ControlItem> items, PlayerSettings prefs)
    {
        try
        {
            ArrayList<ControlItem> out = new ArrayList<>();
            for (int i=0; i < items.size(); i++)
            {
                ControlItem item = items.get(i);

                ControlItem outItem = new ControlItem();

                outItem.timestamp = item.timestamp;
                outItem.type = item.type;
                outItem.flagged = item.flagged;
                outItem.label = item.label;

                // no icon,
                switch (item.type)
                {
                    case 3:
                        outItem.target = item.target;
                        outItem.source = item.source;
                        outItem.meta = item.meta;

                        FolderAppItem srcApp = item.extra;
                        // Fresh FolderAppItem, so the caller's object keeps its icon while the stored
                        // copy has none.
                        FolderAppItem destApp = new FolderAppItem();

                        destApp.id = srcApp.id;
                        destApp.appName = srcApp.appName;
                        destApp.label = srcApp.label;
                        destApp.className = srcApp.className;
                        destApp.packageName = srcApp.packageName;

                        outItem.extra = destApp;

                        break;

                    // Copies only id, uri, name, packageName, iconPath and iconSignature;
                    // loadControlItems later rebuilds the Intent from uri.
                    case 2:
                        outItem.extra = item.extra;
                        outItem.source = item.source;
                        outItem.meta = item.meta;
                        ActionItem actionItem = item.target;
                        ActionItem destAction = new ActionItem();

                        destAction.id = actionItem.id;
                        destAction.uri = actionItem.uri;
                        destAction.name = actionItem.name;
                        destAction.packageName = actionItem.packageName;
                        destAction.iconPath = actionItem.iconPath;
                        destAction.iconSignature = actionItem.iconSignature;

                        outItem.target = destAction;

                        break;

                    // Type 1 keeps all four references exactly as they are.
                    case 1:
                        outItem.meta = item.meta;
                        outItem.source = item.source;
                        outItem.extra = item.extra;
                        outItem.target = item.target;
                        break;

                    case 4:
                    case 5:
                        outItem.extra = item.extra;
                        outItem.source = item.source;
                        outItem.meta = item.meta;
                        outItem.target = item.target;
                        break;
                }
                out.add(outItem);

            }

            Gson converter = new Gson();
            String jsonString = converter.toJson(out);

            // Replaces the whole saved list. An exception before this point leaves the previous
            // value in place.
            setStringSetting(prefs, "SAVE_LIST_CONTROL_ITEM", jsonString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the tools as given, with no fields stripped, and overwrites
     * SAVE_LIST_TOOL_CONTROLS.
     */
    public static void saveToolControls(ArrayList<AddItem> tools, PlayerSettings prefs)
    {
        try
        {
            Gson converter = new Gson();
            String jsonString = converter.toJson(tools);

            setStringSetting(prefs, "SAVE_LIST_TOOL_CONTROLS", jsonString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * This setter and the two below swallow every exception from PlayerSettings, so a failed write
     * is never reported to the caller.
     */
    public static void setTrueSetting(PlayerSettings prefs, String key)
    {
        try
        {
            if (prefs != null) prefs.setTrue(key);
        }
        catch (Exception e)
        {

        }
    }

    public static void setStringSetting(PlayerSettings prefs, String key, String value)
    {
        try
        {
            if (prefs != null) prefs.putString(key, value);
        }
        catch (Exception e)
        {

        }
    }

    public static void setIntSetting(PlayerSettings prefs, String key, int value)
    {
        try
        {
            if (prefs != null) prefs.putInt(key, value);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Unlike the setters, this lets exceptions from PlayerSettings reach the caller.
     */
    public static String getStringSetting(PlayerSettings prefs, String key, String def)
    {
        if (prefs == null) return def;

        return prefs.getString(key,def);
    }




}
