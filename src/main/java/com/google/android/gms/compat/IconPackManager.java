/*
 * Finds installed icon packs and maps app components to the drawables those packs supply.
 * loadPacks gathers packs by querying a fixed set of theme intent actions, and newPack makes one
 * pack from a package name; neither parses anything. On its first getIconFor call, an IconPack
 * reads the pack's appfilter XML, from an xml resource or else from its assets, into a map from
 * component to drawable name. Each lookup is answered from that map, then from a drawable named
 * after the component, and otherwise with the caller's default. The context field must be set
 * before any of these calls, because packs reach it through the enclosing instance.
 */
package com.google.android.gms.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class IconPackManager {

    /**
     * Used by loadPacks and by every IconPack to reach the package manager.
     */
    public Context context;

    /**
     * Null until loadPacks runs; each run replaces it with a new map keyed by package name.
     */
    public HashMap<String, IconPack> packs = null;

    public final class IconPack
    {
        public String packageName;
        public String label;
        /**
         * Set by parseAppFilter. It stays null if the package is not installed, and getIconFor
         * then falls back to its default.
         */
        Resources resources = null;
        /**
         * Holds the bitmap of each img-prefixed attribute of the iconback tags, in document order;
         * drawables that are not bitmaps are left out.
         */
        private List<Bitmap> iconBacks = new ArrayList<Bitmap>();
        /**
         * Taken from a scale tag's factor attribute; it stays 1 when the pack has no such tag.
         */
        private float scaleFactor = 1f;
        private Bitmap iconUpon = null;
        /**
         * Set once parsing gets past package lookup and parser setup, so later lookups skip
         * parsing. It stays false when the package is missing, when parser setup throws, or when
         * the parse itself throws, and the next getIconFor then tries again.
         */
        private boolean loaded = false;
        private Bitmap iconMask = null;
        /**
         * Maps an appfilter component string to a drawable name; the first item for a component
         * wins.
         */
        private HashMap<String, String> componentDrawables = new HashMap<String, String>();
        /**
         * Counts the distinct components added to componentDrawables.
         */
        private int count;

        /**
         * Returns the named drawable's bitmap from the pack's resources. It returns null when
         * getIdentifier gives 0 for an unknown name or when the drawable is not a BitmapDrawable.
         * It needs resources, which parseAppFilter sets first.
         */
        private Bitmap loadBitmap(String drawableName) {
            Bitmap bmp = null;
            int id = resources.getIdentifier(drawableName, "drawable", packageName);
            if (id > 0) {
                Drawable drawable = resources.getDrawable(id);
                if (drawable instanceof BitmapDrawable)
                    bmp = ((BitmapDrawable) drawable).getBitmap();
            }
            return bmp;
        }

        /**
         * Works like loadBitmap but accepts any drawable kind, and returns def when the name is
         * not found.
         */
        private Drawable loadDrawable(String drawableName, Drawable def) {
            int id = resources.getIdentifier(drawableName, "drawable", packageName);
            Drawable out = def;
            if (id > 0) {
                out = resources.getDrawable(id);

            }
            return out;
        }

        /**
         * An xml resource named appfilter takes priority; otherwise assets/appfilter.xml is parsed
         * as UTF-8 with namespace awareness.
         */
        private void parseAppFilter() throws IOException, XmlPullParserException {
            InputStream appfilterStream = null;
            XmlPullParser xpp = null;
            try {
                resources = context.getPackageManager().getResourcesForApplication(packageName);
                int id = resources.getIdentifier("appfilter", "xml", packageName);
                try {
                    if (id > 0) {
                        xpp = resources.getXml(id);
                    } else {
                        appfilterStream = resources.getAssets().open("appfilter.xml");
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        xpp = factory.newPullParser();
                        xpp.setInput(appfilterStream, "utf-8");
                    }
                } catch (IOException e) {

                } catch (XmlPullParserException e) {
                    // A failed parser setup returns with loaded still false, so the next lookup
                    // retries the whole parse.
                    return;
                }
                // If the asset could not be opened, xpp stays null and nothing is read. loaded
                // still becomes true, so from then on the pack is treated as having no mappings.
                if (xpp != null) {
                    int eventType = xpp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            switch (xpp.getName()) {
                                case "iconmask":
                                    // Only a first attribute named img1 counts; any later
                                    // attributes on the tag are ignored.
                                    if (xpp.getAttributeCount() > 0
                                            && xpp.getAttributeName(0).equals("img1"))
                                        iconMask = loadBitmap(xpp.getAttributeValue(0));
                                    break;
                                case "iconback":
                                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                        if (xpp.getAttributeName(i).startsWith("img")) {
                                            Bitmap iconBack = loadBitmap(xpp.getAttributeValue(i));

                                            if (iconBack != null)
                                                iconBacks.add(iconBack);
                                        }
                                    }
                                    break;
                                case "iconupon":
                                    if (xpp.getAttributeCount() > 0
                                            && xpp.getAttributeName(0).equals("img1"))
                                        iconUpon = loadBitmap(xpp.getAttributeValue(0));
                                    break;
                                // A malformed factor makes Float.valueOf throw
                                // NumberFormatException, which propagates out of getIconFor.
                                case "scale":
                                    if (xpp.getAttributeCount() > 0
                                            && xpp.getAttributeName(0).equals("factor"))
                                        scaleFactor = Float.valueOf(xpp.getAttributeValue(0));
                                    break;
                                case "item":
                                    String component = null;
                                    String drawable = null;
                                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                        if (xpp.getAttributeName(i).equals("component"))
                                            component = xpp.getAttributeValue(i);
                                        else if (xpp.getAttributeName(i).equals("drawable"))
                                            drawable = xpp.getAttributeValue(i);
                                    }
                                    // A repeated component keeps its first drawable. An item with
                                    // no component attribute is stored under the null key.
                                    if (!componentDrawables.containsKey(component)) {
                                        componentDrawables.put(component, drawable);
                                        count++;
                                    }
                                    break;
                            }
                        }
                        // Errors while advancing the parser propagate to the caller and leave
                        // loaded false.
                        eventType = xpp.next();
                    }
                }
                loaded = true;
            } catch (PackageManager.NameNotFoundException e) {

            } finally {
                // The asset stream is closed whether parsing finished normally or threw.
                if (appfilterStream != null) appfilterStream.close();
            }
        }

        /**
         * With a class name, the lookup key is the ComponentName's string form; without one, the
         * package's launch activity supplies the component. A mapped name is loaded through
         * loadDrawable, which itself falls back to def. Otherwise the key's braced part is
         * lowercased and its '.' and '/' become '_'. For example,
         * ComponentInfo{com.example/com.example.Main} gives com_example_com_example_main, which is
         * used if the pack has a drawable of that name.
         */
        public final Drawable getIconFor(String componentName, String targetPackage, Drawable def) throws IOException, XmlPullParserException {
            Drawable iconDrawable = def;
            if (!loaded)
                parseAppFilter();
            PackageManager pm = context.getPackageManager();
            String component = null;
            if (componentName != null && !componentName.equals("")) {
                ComponentName cn = new ComponentName(targetPackage, componentName);
                component = cn.toString();
            } else {
                component = (pm.getLaunchIntentForPackage(targetPackage)) == null ? null : (pm.getLaunchIntentForPackage(targetPackage)).getComponent().toString();
            }
            if (componentDrawables.get(component) != null) {
                String drawableName = componentDrawables.get(component);
                iconDrawable = loadDrawable(drawableName, def);
            } else {
                if (component != null && resources != null) {
                    // ComponentName.toString has the form ComponentInfo{pkg/cls}, so start and end
                    // bracket the pkg/cls text.
                    int start = component.indexOf("{") + 1;
                    int end = component.indexOf("}", start);
                    if (end > start) {
                        String activityName = component.substring(start, end).toLowerCase(Locale.ROOT);
                        String drawableName = activityName.replace(".", "_").replace("/", "_");
                        int id = resources.getIdentifier(drawableName, "drawable", packageName);
                        if (id > 0) {
                            iconDrawable = loadDrawable(drawableName, def);
                        }
                    }
                }
            }
            return iconDrawable;
        }
    }

    /**
     * Creates an unparsed pack without checking that the package is installed. label stays null,
     * and the appfilter is read on the first getIconFor.
     */
    public final IconPack newPack(String packageName)
    {
        IconPack pack = new IconPack();

        pack.packageName = packageName;

        return pack;
    }

    public final HashMap<String, IconPack> loadPacks()
    {
        packs = new HashMap<String, IconPack>();
        PackageManager pm = context.getPackageManager();

        // A package that answers several of these actions appears in infos once per action.
        List<String> launcherActions = new ArrayList<>();
        launcherActions.add("com.anddoes.launcher.theme");
        launcherActions.add("org.adw.launcher.THEMES");
        launcherActions.add("com.gau.go.launcherex.theme");
        launcherActions.add("com.teslacoilsw.launcher.theme");
        launcherActions.add("org.adwfreak.launcher.theme");
        launcherActions.add("com.apusapps.launcher.theme");
        launcherActions.add("com.cma.launcher.lite.theme");
        launcherActions.add("com.phone.launcher.android.theme");
        launcherActions.add("com.ksmobile.launcher.theme");
        launcherActions.add("com.ksmobile.pro.launcher.theme");
        launcherActions.add("com.hola.launcher.theme");
        launcherActions.add("ginlemon.flowerfree.theme");
        launcherActions.add("ginlemon.flowerpro.theme");

        launcherActions.add("com.google.android.launcher.theme");
        launcherActions.add("com.google.android.launcher");
        launcherActions.add("com.google.android.apps.nexuslauncher.theme");
        launcherActions.add("com.google.android.apps.nexuslauncher");

        List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
        for (int i=0;i<launcherActions.size();i++)
        {
            infos.addAll(pm.queryIntentActivities(new Intent(launcherActions.get(i)), PackageManager.GET_META_DATA));
        }
        // Duplicates collapse because packs is keyed by package name.
        for (ResolveInfo ri : infos)
        {
            IconPack pack = new IconPack();
            pack.packageName = ri.activityInfo.packageName;

            try {
                // A package whose info lookup fails is logged and left out of packs.
                pack.label = context.getPackageManager().getApplicationLabel(pm.getApplicationInfo(pack.packageName, PackageManager.GET_META_DATA)).toString();
                packs.put(pack.packageName, pack);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return packs;
    }


}
