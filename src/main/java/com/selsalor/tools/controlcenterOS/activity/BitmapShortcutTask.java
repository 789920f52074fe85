/*
 * Saves a shortcut's bitmap icon to a PNG in the inherited background step. Then, on the main
 * thread, it fills the ActionItem with the saved path, package, label, intent URI and the given
 * time, and passes it to the activity's addShortcut to be stored.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.compat.ActionItem;

public class BitmapShortcutTask extends SelectShortcutActivity.IconSaveTask {
    public final SelectShortcutActivity activity;
    public final long time;
    public final Intent intent;
    public final String label;
    public final String packageName;
    public final ActionItem shortcut;

    @Override
    public void onPostExecute(Object result) {
        String path = (String) result;
        super.finishSaving(path);
        // A failed save yields an empty path, which is stored as is.
        this.shortcut.iconPath = path;
        this.shortcut.packageName = this.packageName;
        this.shortcut.name = this.label;
        this.shortcut.uri = this.intent != null ? this.intent.toUri(0) : "";
        this.shortcut.iconSignature = String.valueOf(this.time);
        this.activity.addShortcut(this.shortcut);
    }

    public BitmapShortcutTask(SelectShortcutActivity activity, Bitmap icon, long timestamp, Drawable drawable, ActionItem shortcut, String packageName, String label, Intent intent, long time) {
        // The drawable argument goes unused; with null here, the inherited save encodes the bitmap
        // as given.
        activity.super(icon, timestamp, (Drawable) null);
        this.activity = activity;
        this.packageName = packageName;
        this.label = label;
        this.intent = intent;
        this.time = time;
        this.shortcut = shortcut;
    }
}
